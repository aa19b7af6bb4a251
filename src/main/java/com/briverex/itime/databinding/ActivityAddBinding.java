package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;
import com.briverex.itime.bean.Moment;

/**
 * Typed holder for R.layout.activity_add. The one-letter names are the ones AddActivity uses:
 * b/c back/save, v/w/x/y the label, expiry, date and period rows, k the start date row, q the
 * picture, z the push-to-widgets row with switch A; r/s/u date, name and period texts; D/E/F/G/H
 * alert, expiry, date label, start date and labels texts; d/e/h/m/n/o the row icons.
 */
public abstract class ActivityAddBinding extends ViewDataBinding {
  @NonNull public final View b;
  @NonNull public final View c;
  @NonNull public final ImageView d;
  @NonNull public final ImageView e;
  @NonNull public final ImageView h;
  @NonNull public final View k;
  @NonNull public final ImageView m;
  @NonNull public final ImageView n;
  @NonNull public final ImageView o;
  @NonNull public final ImageView q;
  @NonNull public final TextView r;
  @NonNull public final EditText s;
  @NonNull public final TextView u;
  @NonNull public final View v;
  @NonNull public final View w;
  @NonNull public final View x;
  @NonNull public final View y;
  @NonNull public final View z;
  @NonNull public final CompoundButton A;
  @NonNull public final TextView D;
  @NonNull public final TextView E;
  @NonNull public final TextView F;
  @NonNull public final TextView G;
  @NonNull public final TextView H;

  @Bindable
  protected Moment moment;

  public abstract void setMoment(@Nullable Moment moment);

  @Nullable
  public Moment getMoment() {
    return moment;
  }

  protected ActivityAddBinding(Object _bindingComponent, View _root, int _localFieldCount, Object[] v) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = (View) v[1];
    this.c = (View) v[2];
    this.d = (ImageView) v[3];
    this.e = (ImageView) v[4];
    this.h = (ImageView) v[5];
    this.k = (View) v[6];
    this.m = (ImageView) v[7];
    this.n = (ImageView) v[8];
    this.o = (ImageView) v[9];
    this.q = (ImageView) v[10];
    this.r = (TextView) v[11];
    this.s = (EditText) v[12];
    this.u = (TextView) v[13];
    this.v = (View) v[14];
    this.w = (View) v[15];
    this.x = (View) v[16];
    this.y = (View) v[17];
    this.z = (View) v[18];
    this.A = (CompoundButton) v[19];
    this.D = (TextView) v[20];
    this.E = (TextView) v[21];
    this.F = (TextView) v[22];
    this.G = (TextView) v[23];
    this.H = (TextView) v[24];
  }

  @NonNull
  public static ActivityAddBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityAddBinding>inflateInternal(inflater, R.layout.activity_add, null, false, DataBindingUtil.getDefaultComponent());
  }
}
