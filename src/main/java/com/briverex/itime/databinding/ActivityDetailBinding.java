/*
 * Holds typed references to the detail screen's root frame and background image. It inflates or
 * binds that layout through the data binding runtime with the default component. No variables are
 * declared, so the binding exposes views only.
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

/** Typed holder for the views of R.layout.activity_detail. */
public abstract class ActivityDetailBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.FrameLayout rootDetail;
  @NonNull
  public final android.widget.ImageView imgBackground;

  /**
   * rootDetail is the layout's root view itself, since the subclass passes slot 0 for it.
   */
  protected ActivityDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout rootDetail, android.widget.ImageView imgBackground) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootDetail = rootDetail;
    this.imgBackground = imgBackground;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityDetailBinding>inflateInternal(inflater, R.layout.activity_detail, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Behaves like the one-argument form, but passes the parent and the attach flag through to the
   * inflater unchanged.
   */
  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ActivityDetailBinding>inflateInternal(inflater, R.layout.activity_detail, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one, casting the
   * runtime's result to this type.
   */
  public static ActivityDetailBinding bind(@NonNull View view) {
    return (ActivityDetailBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_detail);
  }
}
