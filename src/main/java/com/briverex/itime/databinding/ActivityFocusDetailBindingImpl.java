/*
 * Binds the focus clock layout to PomodoroViewModel. The twelve ids map to slots 1 to 12 of a
 * size-13 array, and the only data-driven view is the title, which follows the scene LiveData.
 * Setting the model, or a change of scene, marks the binding dirty and requests a rebind.
 * executeBindings then registers the observer again and copies the scene's name into tvTitle.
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
import com.briverex.itime.ui.focus.PomodoroViewModel;

/** Finds the clock's views; the title follows the view model's scene. */
public class ActivityFocusDetailBindingImpl extends ActivityFocusDetailBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.btn_mode, 1);
    sViewsWithIds.put(R.id.btn_pause_or_play, 2);
    sViewsWithIds.put(R.id.btn_settings, 3);
    sViewsWithIds.put(R.id.btn_start_or_resume, 4);
    sViewsWithIds.put(R.id.btn_stop, 5);
    sViewsWithIds.put(R.id.countdown_view, 6);
    sViewsWithIds.put(R.id.ic_overlap, 7);
    sViewsWithIds.put(R.id.iv_arrow, 8);
    sViewsWithIds.put(R.id.iv_close, 9);
    sViewsWithIds.put(R.id.layout_idle, 10);
    sViewsWithIds.put(R.id.layout_running, 11);
    sViewsWithIds.put(R.id.tv_title, 12);
  }

  private long dirtyFlags = -1L;

  public ActivityFocusDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
  }

  private ActivityFocusDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] b) {
    // One local field, index 0, reserved for the scene LiveData that executeBindings registers.
    super(bindingComponent, root, 1, (View) b[1], (ImageView) b[2], (View) b[3], (View) b[4], (View) b[5],
        (TextView) b[6], (ImageView) b[7], (ImageView) b[8], (ImageView) b[9], (View) b[10], (View) b[11],
        (TextView) b[12]);
    // Clears the root's plain tag; setRootTag then links the root view to this binding.
    root.setTag(null);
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

  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }

  @Override
  public void setViewModel(@Nullable PomodoroViewModel viewModel) {
    this.mViewModel = viewModel;
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      // With a single observed field, the bit is always 1 whatever localFieldId is. Returning true
      // asks the runtime to rebind.
      dirtyFlags |= 1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      dirtyFlags = 0;
    }
    PomodoroViewModel vm = mViewModel;
    // Without a model, neither the title nor the scene registration changes.
    if (vm == null) return;
    updateLiveDataRegistration(0, vm.getSceneLiveData());
    PomodoroScene scene = vm.getSceneLiveData().getValue();
    // A null scene clears the title, as happens before the model has posted its first scene.
    tvTitle.setText(scene != null ? scene.name : null);
  }
}
