/*
 * Gives typed access to the activity_foucus_history layout: a container, a back image, a
 * RecyclerView for entries, and a TextView for the empty state. It also carries a
 * FocusHistoryViewModel variable for the layout's expressions. The inflate and bind overloads all
 * resolve through ViewDataBinding with R.layout.activity_foucus_history, and the concrete subclass
 * implements setViewModel.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.briverex.itime.R;
import com.briverex.itime.ui.focus.history.FocusHistoryViewModel;

public abstract class ActivityFoucusHistoryBinding extends ViewDataBinding {

  @NonNull public final LinearLayout historyLayout;

  @NonNull public final ImageView backImage;

  /**
   * Only the view is exposed here; an adapter and layout manager must be attached elsewhere.
   */
  @NonNull public final RecyclerView historyList;

  @NonNull public final TextView emptyText;

  /**
   * Written by setViewModel in the subclass; read back through getViewModel.
   */
  @Bindable protected FocusHistoryViewModel viewModel;

  protected ActivityFoucusHistoryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout historyLayout, ImageView backImage,
      RecyclerView historyList, TextView emptyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.historyLayout = historyLayout;
    this.backImage = backImage;
    this.historyList = historyList;
    this.emptyText = emptyText;
  }

  /**
   * Null is accepted, and expressions then evaluate against null.
   */
  public abstract void setViewModel(@Nullable FocusHistoryViewModel viewModel);

  @Nullable
  public FocusHistoryViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static ActivityFoucusHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityFoucusHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default DataBindingComponent and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFoucusHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout id and returns the matching binding subclass.
    return ViewDataBinding.<ActivityFoucusHistoryBinding>inflateInternal(inflater, R.layout.activity_foucus_history, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityFoucusHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no container layout parameters are applied.
    return ViewDataBinding.<ActivityFoucusHistoryBinding>inflateInternal(inflater, R.layout.activity_foucus_history, null, false, component);
  }

  public static ActivityFoucusHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFoucusHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // Requires a view that already holds this layout's hierarchy.
    return (ActivityFoucusHistoryBinding)bind(component, view, R.layout.activity_foucus_history);
  }
}
