/*
 * Gives typed access to the activity_label_config layout: a ComposeView, a floating add button, a
 * back image and a title, plus a TodayInHistoryViewModel variable for the layout's expressions.
 * The inflate and bind overloads all resolve through ViewDataBinding with
 * R.layout.activity_label_config. The concrete subclass supplies setViewModel, and getViewModel
 * returns what it stored.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.briverex.itime.R;
import com.briverex.itime.ui.inhistory.TodayInHistoryViewModel;

public abstract class ActivityLabelConfigBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView composeView;
  @NonNull
  public final FloatingActionButton addButton;
  @NonNull
  public final ImageView backImage;
  @NonNull
  public final TextView titleText;
  @Bindable
  protected TodayInHistoryViewModel viewModel;

  protected ActivityLabelConfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView composeView, FloatingActionButton addButton, ImageView backImage,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
    this.addButton = addButton;
    this.backImage = backImage;
    this.titleText = titleText;
  }

  /**
   * Null is accepted, and expressions then evaluate against null.
   */
  public abstract void setViewModel(@Nullable TodayInHistoryViewModel viewModel);

  @Nullable
  public TodayInHistoryViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static ActivityLabelConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityLabelConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default DataBindingComponent and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLabelConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout id and returns the binding subclass registered for it.
    return ViewDataBinding.<ActivityLabelConfigBinding>inflateInternal(inflater, R.layout.activity_label_config, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityLabelConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no container layout parameters are applied.
    return ViewDataBinding.<ActivityLabelConfigBinding>inflateInternal(inflater, R.layout.activity_label_config, null, false, component);
  }

  public static ActivityLabelConfigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLabelConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view holds this layout's hierarchy.
    return (ActivityLabelConfigBinding)bind(component, view, R.layout.activity_label_config);
  }
}
