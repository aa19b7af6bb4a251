/*
 * Holds typed references to the back icon, the pager and the icon list of the birthday share
 * layout. It offers one-argument inflate, parent-aware inflate and bind entry points, all using
 * the default binding component. No bindable variables are declared, so whatever these views show
 * is set by their users rather than by a rebind.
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

/** Typed holder for the views of R.layout.activity_birthday_share (the birthday share screen). */
public abstract class ActivityBirthdayShareBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivBack;
  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 vpShareHolder;
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvShareIcons;

  /**
   * Stores the three views as the subclass passes them; the parameter order follows the subclass's
   * mapped slots 1 to 3.
   */
  protected ActivityBirthdayShareBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivBack, androidx.viewpager2.widget.ViewPager2 vpShareHolder, androidx.recyclerview.widget.RecyclerView rvShareIcons) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.vpShareHolder = vpShareHolder;
    this.rvShareIcons = rvShareIcons;
  }

  @NonNull
  public static ActivityBirthdayShareBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityBirthdayShareBinding>inflateInternal(inflater, R.layout.activity_birthday_share, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Lets a caller inflate against a parent. With attachToRoot true, the root is added to that
   * parent; otherwise the parent only supplies layout parameters.
   */
  @NonNull
  public static ActivityBirthdayShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ActivityBirthdayShareBinding>inflateInternal(inflater, R.layout.activity_birthday_share, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds an already inflated view of this layout and casts the runtime's result to this type.
   */
  public static ActivityBirthdayShareBinding bind(@NonNull View view) {
    return (ActivityBirthdayShareBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_birthday_share);
  }
}
