/*
 * Gives typed access to the activity_label_edit layout: a ComposeView and an included title layout
 * exposed as its own binding. It declares no bindable variable, so there is no setter or getter.
 * The inflate and bind overloads all resolve through ViewDataBinding with
 * R.layout.activity_label_edit.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

public abstract class ActivityLabelEditBinding extends ViewDataBinding {
  /**
   * Hosts Compose content that the caller must set.
   */
  @NonNull
  public final ComposeView composeView;
  /**
   * The title is reached through this included binding rather than through a View field.
   */
  @NonNull
  public final LayoutActivityTitleBinding titleLayout;

  protected ActivityLabelEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView composeView, LayoutActivityTitleBinding titleLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
    this.titleLayout = titleLayout;
  }

  @NonNull
  public static ActivityLabelEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityLabelEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default DataBindingComponent and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLabelEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only provides layout parameters.
    return ViewDataBinding.<ActivityLabelEditBinding>inflateInternal(inflater, R.layout.activity_label_edit, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityLabelEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching.
    return ViewDataBinding.<ActivityLabelEditBinding>inflateInternal(inflater, R.layout.activity_label_edit, null, false, component);
  }

  public static ActivityLabelEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLabelEditBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_label_edit.
    return (ActivityLabelEditBinding)bind(component, view, R.layout.activity_label_edit);
  }
}
