/*
 * Declares the typed views and the bound moment of the add-moment layout as an abstract
 * data-binding class that ActivityAddBindingImpl completes with setMoment and the binding logic.
 * The constructor reads each view from the array that ViewDataBinding.mapBindings fills, at the
 * slot the Impl assigns to its id. inflate builds the layout with the default binding component.
 */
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

/** Typed holder for the views of R.layout.activity_add. */
public abstract class ActivityAddBinding extends ViewDataBinding {
  @NonNull public final View btnBack;
  @NonNull public final View btnSave;
  @NonNull public final ImageView imgLabel;
  @NonNull public final ImageView imgAlert;
  @NonNull public final ImageView imgExpired;
  @NonNull public final View layoutStartTime;
  @NonNull public final ImageView imgDate;
  @NonNull public final ImageView imgPicture;
  @NonNull public final ImageView imgPeriod;
  @NonNull public final ImageView mRippleImage;
  @NonNull public final TextView tvDate;
  @NonNull public final EditText etName;
  @NonNull public final TextView tvPeriod;
  @NonNull public final View rltAddTag;
  @NonNull public final View rltAutoDelete;
  @NonNull public final View rltDate;
  @NonNull public final View rltPeriod;
  @NonNull public final View layoutPushWidget;
  @NonNull public final CompoundButton switchPushWidget;
  @NonNull public final TextView tvAlert;
  @NonNull public final TextView tvExpired;
  @NonNull public final TextView tvDateLabel;
  @NonNull public final TextView tvStartDate;
  @NonNull public final TextView tvLabels;

  /**
   * Written by the subclass's setMoment; getMoment returns null until that runs.
   */
  @Bindable
  protected Moment moment;

  /**
   * Also reached through setVariable with BR.moment.
   */
  public abstract void setMoment(@Nullable Moment moment);

  @Nullable
  public Moment getMoment() {
    return moment;
  }

  /**
   * Slot n here must be the slot the Impl maps to the matching id: R.id.btn_back is IDS[0], so it
   * sits in bindings[1], and so on up to R.id.tv_labels in bindings[24]. Each cast must match the
   * view's type in the layout, or construction throws ClassCastException.
   */
  protected ActivityAddBinding(Object _bindingComponent, View _root, int _localFieldCount, Object[] bindings) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = (View) bindings[1];
    this.btnSave = (View) bindings[2];
    this.imgLabel = (ImageView) bindings[3];
    this.imgAlert = (ImageView) bindings[4];
    this.imgExpired = (ImageView) bindings[5];
    this.layoutStartTime = (View) bindings[6];
    this.imgDate = (ImageView) bindings[7];
    this.imgPicture = (ImageView) bindings[8];
    this.imgPeriod = (ImageView) bindings[9];
    this.mRippleImage = (ImageView) bindings[10];
    this.tvDate = (TextView) bindings[11];
    this.etName = (EditText) bindings[12];
    this.tvPeriod = (TextView) bindings[13];
    this.rltAddTag = (View) bindings[14];
    this.rltAutoDelete = (View) bindings[15];
    this.rltDate = (View) bindings[16];
    this.rltPeriod = (View) bindings[17];
    this.layoutPushWidget = (View) bindings[18];
    this.switchPushWidget = (CompoundButton) bindings[19];
    this.tvAlert = (TextView) bindings[20];
    this.tvExpired = (TextView) bindings[21];
    this.tvDateLabel = (TextView) bindings[22];
    this.tvStartDate = (TextView) bindings[23];
    this.tvLabels = (TextView) bindings[24];
  }

  @NonNull
  public static ActivityAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so the root comes back unattached for the
    // caller to place.
    return ViewDataBinding.<ActivityAddBinding>inflateInternal(inflater, R.layout.activity_add, null, false, DataBindingUtil.getDefaultComponent());
  }
}
