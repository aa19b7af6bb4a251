/*
 * Abstract base for the floating focus timer binding. It keeps the info area with the scene name
 * and time, and the controls row with its toggle, stop, drop, open and close buttons. It also
 * holds the OverlapPomodoroViewModel. The generated subclass supplies the views, and its
 * setViewModel wires the buttons to the view model.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;
import com.briverex.itime.ui.overlap.OverlapPomodoroViewModel;

/** Typed holder for R.layout.overlap_time_usage_view, the floating focus timer; variable viewModel. */
public abstract class OverlapTimeUsageViewBinding extends ViewDataBinding {
  @NonNull public final View layoutInfo;
  @NonNull public final TextView tvSceneName;
  @NonNull public final TextView tvTime;
  @NonNull public final View layoutControls;
  @NonNull public final ImageView btnToggle;
  @NonNull public final View btnStop;
  @NonNull public final View btnDrop;
  @NonNull public final View btnOpen;
  @NonNull public final View btnClose;

  /**
   * Null until setViewModel is called; getViewModel returns it as is.
   */
  @Bindable protected OverlapPomodoroViewModel mViewModel;

  protected OverlapTimeUsageViewBinding(Object _bindingComponent, View _root, int _localFieldCount, View layoutInfo,
      TextView tvSceneName, TextView tvTime, View layoutControls, ImageView btnToggle, View btnStop, View btnDrop,
      View btnOpen, View btnClose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutInfo = layoutInfo;
    this.tvSceneName = tvSceneName;
    this.tvTime = tvTime;
    this.layoutControls = layoutControls;
    this.btnToggle = btnToggle;
    this.btnStop = btnStop;
    this.btnDrop = btnDrop;
    this.btnOpen = btnOpen;
    this.btnClose = btnClose;
  }

  /**
   * Implementations attach the click listeners only when a non-null view model is passed, then
   * request a full rebind.
   */
  public abstract void setViewModel(@Nullable OverlapPomodoroViewModel viewModel);

  @Nullable
  public OverlapPomodoroViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Binds a view that is already inflated from overlap_time_usage_view and casts the library's
   * result.
   */
  public static OverlapTimeUsageViewBinding bind(@NonNull View view) {
    return (OverlapTimeUsageViewBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.overlap_time_usage_view);
  }
}
