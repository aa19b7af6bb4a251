/*
 * Generated binding that draws the floating focus timer from four LiveData values of the view
 * model: scene, time string, status and running. setViewModel hooks up the click listeners and
 * invalidates. Each executeBindings pass registers the four LiveData in local field slots 0 to 3
 * and redraws every view. A later change to any of them sets its bit through onFieldChange and
 * schedules another pass.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;
import com.briverex.itime.bean.PomodoroScene;
import com.briverex.itime.ui.overlap.OverlapPomodoroViewModel;

/**
 * Shows the scene and its time; tapping the name switches the scene (or shows the hidden
 * controls), tapping the time starts/pauses/resumes. The controls show while running is true; the
 * drop button only while a finished pomodoro waits for commit (status 3).
 */
public class OverlapTimeUsageViewBindingImpl extends OverlapTimeUsageViewBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.layout_info, 1);
    sViewsWithIds.put(R.id.tv_scene_name, 2);
    sViewsWithIds.put(R.id.tv_time, 3);
    sViewsWithIds.put(R.id.layout_controls, 4);
    sViewsWithIds.put(R.id.btn_toggle, 5);
    sViewsWithIds.put(R.id.btn_stop, 6);
    sViewsWithIds.put(R.id.btn_drop, 7);
    sViewsWithIds.put(R.id.btn_open, 8);
    sViewsWithIds.put(R.id.btn_close, 9);
  }

  private long dirtyFlags = -1L;

  public OverlapTimeUsageViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }

  private OverlapTimeUsageViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Four local fields back the four LiveData values registered in executeBindings.
    super(bindingComponent, root, 4, (View) bindings[1], (TextView) bindings[2], (TextView) bindings[3],
        (View) bindings[4], (ImageView) bindings[5], (View) bindings[6], (View) bindings[7], (View) bindings[8],
        (View) bindings[9]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = -1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  public void setViewModel(@Nullable OverlapPomodoroViewModel viewModel) {
    this.mViewModel = viewModel;
    // A null view model leaves any listeners from an earlier view model in place.
    if (viewModel != null) {
      layoutInfo.setOnClickListener(v -> viewModel.switchScene());
      tvTime.setOnClickListener(v -> viewModel.toggleTimer());
      btnToggle.setOnClickListener(v -> viewModel.toggleTimer());
      btnStop.setOnClickListener(v -> viewModel.stopTimer());
      btnDrop.setOnClickListener(v -> viewModel.stopService());
      btnOpen.setOnClickListener(v -> viewModel.openSceneDetail());
      btnClose.setOnClickListener(v -> viewModel.dismissOverlay());
    }
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      dirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    // The flags are cleared without being read, so every pass redraws all views no matter which
    // LiveData changed.
    synchronized (this) {
      dirtyFlags = 0;
    }
    OverlapPomodoroViewModel vm = mViewModel;
    if (vm == null) return;
    // Registering again on every pass keeps the observers on the current LiveData objects; the
    // slot numbers match the bits set in onFieldChange.
    updateLiveDataRegistration(0, vm.getScene());
    updateLiveDataRegistration(1, vm.getTimeString());
    updateLiveDataRegistration(2, vm.getStatus());
    updateLiveDataRegistration(3, vm.getRunning());
    PomodoroScene scene = vm.getScene().getValue();
    // Icon and name are joined with a space and trimmed, so a blank icon leaves no stray leading
    // space; a null scene clears the text.
    tvSceneName.setText(scene == null ? null : (scene.icon + " " + scene.name).trim());
    tvTime.setText(vm.getTimeString().getValue());
    Integer status = vm.getStatus().getValue();
    // A missing status is treated as 2, which shows the play icon and hides the stop button.
    int s = status == null ? 2 : status;
    // Status 0 shows the pause icon; any other status shows play.
    btnToggle.setImageResource(s == 0 ? R.drawable.ic_pause : R.drawable.ic_play);
    btnStop.setVisibility(s == 2 ? View.GONE : View.VISIBLE);
    // Drop is visible only for status 3. For example, status 3 shows both stop and drop, while
    // status 0 shows stop alone.
    btnDrop.setVisibility(s == 3 ? View.VISIBLE : View.GONE);
    // As with status, only an explicit false hides the controls row; a null running value keeps it
    // shown.
    layoutControls.setVisibility(Boolean.FALSE.equals(vm.getRunning().getValue()) ? View.GONE : View.VISIBLE);
  }
}
