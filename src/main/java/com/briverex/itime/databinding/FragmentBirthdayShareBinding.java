/*
 * Holds the birthday share card's four views and a bindable Moment, with static factories that
 * inflate fragment_birthday_share or wrap an inflated view through the default binding component.
 * A subclass provides the views in constructor order and implements setMoment, and getMoment
 * returns the field that setMoment writes.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Typed holder for the views of R.layout.fragment_birthday_share (the birthday share card). */
public abstract class FragmentBirthdayShareBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView tvName;
  @NonNull
  public final android.widget.FrameLayout shareContent;
  @NonNull
  public final android.widget.ImageView rotatingView;
  @NonNull
  public final android.widget.ImageView ivAvatar;

  @Bindable
  protected com.briverex.itime.bean.Moment moment;

  public abstract void setMoment(@Nullable com.briverex.itime.bean.Moment moment);

  @Nullable
  public com.briverex.itime.bean.Moment getMoment() {
    return moment;
  }

  /**
   * The parameter order must match the subclass, which passes slots 1 to 4 as tvName,
   * shareContent, rotatingView and ivAvatar.
   */
  protected FragmentBirthdayShareBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tvName, android.widget.FrameLayout shareContent, android.widget.ImageView rotatingView, android.widget.ImageView ivAvatar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvName = tvName;
    this.shareContent = shareContent;
    this.rotatingView = rotatingView;
    this.ivAvatar = ivAvatar;
  }

  @NonNull
  public static FragmentBirthdayShareBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentBirthdayShareBinding>inflateInternal(inflater, R.layout.fragment_birthday_share, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true the inflated tree is added to root; a non-null root also supplies
   * layout parameters for the inflated root.
   */
  @NonNull
  public static FragmentBirthdayShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentBirthdayShareBinding>inflateInternal(inflater, R.layout.fragment_birthday_share, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id passed here tells the library which binding class to construct for the view.
   */
  public static FragmentBirthdayShareBinding bind(@NonNull View view) {
    return (FragmentBirthdayShareBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_birthday_share);
  }
}
