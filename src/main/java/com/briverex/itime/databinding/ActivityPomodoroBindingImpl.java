/*
 * Builds the pomodoro scene binding: it maps ten views and one included statistics binding from
 * the inflated tree, keeps the scene-name text view privately, and writes the scene's name into it
 * on each pass after the scene changed. Dirty bits track two causes, a new scene and the initial
 * pass. Each invalidate and pass is also handed to the statistics binding so both stay in step.
 * The view model is only stored; setting it marks nothing dirty.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;
import com.briverex.itime.bean.PomodoroScene;
import com.briverex.itime.ui.focus.PomodoroViewModel;

/** Finds the scene screen's views and shows the scene's name in the title. */
public class ActivityPomodoroBindingImpl extends ActivityPomodoroBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  @NonNull private final TextView mBoundView1;
  // 0x1: scene, 0x2: initial binding
  private long dirtyFlags = -1L;

  static {
    // Thirteen slots: 0 is the root, 1 the scene-name text, 2 the included statistics binding, and
    // 3 to 11 the views listed below; the include entry sits under slot 0.
    sIncludes = new ViewDataBinding.IncludedLayouts(13);
    sIncludes.setIncludes(0, new String[]{"layout_pomodoro_statistics"}, new int[]{2}, new int[]{R.layout.layout_pomodoro_statistics});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_scene_name, 1);
    sViewsWithIds.put(R.id.btn_back, 3);
    sViewsWithIds.put(R.id.btn_edit, 4);
    sViewsWithIds.put(R.id.btn_delete, 5);
    sViewsWithIds.put(R.id.today_summary, 6);
    sViewsWithIds.put(R.id.today_chart, 7);
    sViewsWithIds.put(R.id.calendar_container, 8);
    sViewsWithIds.put(R.id.magic_indicator, 9);
    sViewsWithIds.put(R.id.chart_pager, 10);
    sViewsWithIds.put(R.id.btn_start, 11);
  }

  public ActivityPomodoroBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private ActivityPomodoroBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are matched by id, not by parameter order: btnDelete takes slot 5 and btnEdit slot 4,
    // as in the table above.
    super(bindingComponent, root, 1, (View) bindings[3], (View) bindings[5], (View) bindings[4], (View) bindings[11],
        (android.widget.FrameLayout) bindings[8], (androidx.viewpager2.widget.ViewPager2) bindings[10],
        (net.lucode.hackware.magicindicator.MagicIndicator) bindings[9], (LayoutPomodoroStatisticsBinding) bindings[2],
        (com.briverex.itime.ui.focus.TodayChartView) bindings[7], (TextView) bindings[6]);
    // The scene-name view has no public field; only executeBindings writes to it.
    this.mBoundView1 = (TextView) bindings[1];
    // Links the statistics binding to this one before invalidateAll below reaches it.
    setContainedBinding(this.statistics);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    statistics.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) return true;
    }
    // Reports work when either this binding or the statistics binding still has a pass due.
    return statistics.hasPendingBindings();
  }

  // The variables have no BR ids of their own; they are set through the typed setters only.
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }

  @Override
  public void setViewModel(@Nullable PomodoroViewModel viewModel) {
    this.mViewModel = viewModel;
  }

  @Override
  public void setScene(@Nullable PomodoroScene scene) {
    // Stored before the flag is set, so the pass that follows reads this scene; repeated calls
    // before that pass only OR the same bit, and the last scene set wins.
    this.mScene = scene;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    super.requestRebind();
  }

  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

  @Override
  protected void executeBindings() {
    long dirtyFlagsLocal;
    synchronized (this) {
      dirtyFlagsLocal = dirtyFlags;
      dirtyFlags = 0;
    }
    // Mask 0x3 covers both causes: after the constructor the flags are 0x2, after setScene they
    // include 0x1, and 0x2 & 0x3 and 0x1 & 0x3 are both non-zero. A null scene clears the title
    // text instead of failing.
    if ((dirtyFlagsLocal & 0x3L) != 0) {
      PomodoroScene scene = mScene;
      mBoundView1.setText(scene != null ? scene.name : null);
    }
    // Runs the statistics binding's pending work even when this binding had no dirty bits.
    executeBindingsOn(statistics);
  }
}
