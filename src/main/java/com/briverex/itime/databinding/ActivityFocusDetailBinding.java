/*
 * Declares typed references to the focus clock's controls, countdown text, overlay icons, idle and
 * running layouts and title, plus a PomodoroViewModel slot. The subclass fills the views from
 * mapped slots 1 to 12. On each rebind it sets the title from the model's current scene.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.ui.focus.PomodoroViewModel;

/** Typed holder for R.layout.activity_focus_detail (the focus clock); variable viewModel. */
public abstract class ActivityFocusDetailBinding extends ViewDataBinding {
  @NonNull public final View btnMode;
  @NonNull public final ImageView btnPauseOrPlay;
  @NonNull public final View btnSettings;
  @NonNull public final View btnStartOrResume;
  @NonNull public final View btnStop;
  @NonNull public final TextView countdownView;
  @NonNull public final ImageView icOverlap;
  @NonNull public final ImageView ivArrow;
  @NonNull public final ImageView ivClose;
  @NonNull public final View layoutIdle;
  @NonNull public final View layoutRunning;
  @NonNull public final TextView tvTitle;

  /**
   * While this is null, the subclass skips all binding work, so the title keeps its inflated text.
   */
  @Nullable protected PomodoroViewModel mViewModel;

  /**
   * The parameter order must match the subclass's casts of slots 1 to 12, which follow the
   * alphabetical order of its id table.
   */
  protected ActivityFocusDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, View btnMode,
      ImageView btnPauseOrPlay, View btnSettings, View btnStartOrResume, View btnStop, TextView countdownView,
      ImageView icOverlap, ImageView ivArrow, ImageView ivClose, View layoutIdle, View layoutRunning, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMode = btnMode;
    this.btnPauseOrPlay = btnPauseOrPlay;
    this.btnSettings = btnSettings;
    this.btnStartOrResume = btnStartOrResume;
    this.btnStop = btnStop;
    this.countdownView = countdownView;
    this.icOverlap = icOverlap;
    this.ivArrow = ivArrow;
    this.ivClose = ivClose;
    this.layoutIdle = layoutIdle;
    this.layoutRunning = layoutRunning;
    this.tvTitle = tvTitle;
  }

  /**
   * The subclass stores the model and invalidates it, so the new scene's name appears only after
   * the pending rebind runs.
   */
  public abstract void setViewModel(@Nullable PomodoroViewModel viewModel);

  @Nullable public PomodoroViewModel getViewModel() { return mViewModel; }
}
