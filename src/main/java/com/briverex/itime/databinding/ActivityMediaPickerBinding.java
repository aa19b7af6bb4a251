/*
 * Gives typed access to the media picker layout's back button, tab strip and page container. The
 * inflate methods create the layout together with its binding, and bind wraps a view already
 * inflated from that layout. The three view fields are set once in the constructor and stay fixed
 * for the binding's lifetime.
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

/** Typed holder for the views of R.layout.activity_media_picker. */
public abstract class ActivityMediaPickerBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView backButton;
  @NonNull
  public final com.google.android.material.tabs.TabLayout tabLayout;
  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 viewPager;

  /**
   * Views arrive resolved from the subclass; the local field count is passed to the base class
   * unchanged.
   */
  protected ActivityMediaPickerBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView backButton, com.google.android.material.tabs.TabLayout tabLayout, androidx.viewpager2.widget.ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityMediaPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attaching, so the caller must place the returned root view
    // itself.
    return ViewDataBinding.<ActivityMediaPickerBinding>inflateInternal(inflater, R.layout.activity_media_picker, null, false, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMediaPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Same layout, but with the caller's choice of parent and attachment.
    return ViewDataBinding.<ActivityMediaPickerBinding>inflateInternal(inflater, R.layout.activity_media_picker, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityMediaPickerBinding bind(@NonNull View view) {
    // The view should be the root of the media picker layout, since that layout id is used to look
    // up its binding.
    return (ActivityMediaPickerBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_media_picker);
  }
}
