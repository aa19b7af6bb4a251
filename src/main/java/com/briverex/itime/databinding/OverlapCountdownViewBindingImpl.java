/*
 * Generated binding that keeps the floating countdown in step with three LiveData values of the
 * view model. Each executeBindings pass registers the moment, visibility and alpha data in local
 * field slots 0, 1 and 2. A change in any of them sets its bit through onFieldChange, and the
 * following pass redraws.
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
import com.briverex.itime.bean.Moment;
import com.briverex.itime.ui.overlap.OverlapCountdownViewModel;
import com.briverex.itime.ui.text.CountdownView;

/** Shows the moment's name and countdown; the window takes the view model's alpha, the name follows visible. */
public class OverlapCountdownViewBindingImpl extends OverlapCountdownViewBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.tv_name, 1);
    sViewsWithIds.put(R.id.countdown_view, 2);
    sViewsWithIds.put(R.id.touch_area, 3);
  }

  private long dirtyFlags = -1L;

  public OverlapCountdownViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private OverlapCountdownViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Three local fields are declared, one for each LiveData registered in executeBindings.
    super(bindingComponent, root, 3, (TextView) bindings[1], (CountdownView) bindings[2], (View) bindings[3]);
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
  public void setVm(@Nullable OverlapCountdownViewModel vm) {
    this.mVm = vm;
    // Replacing the view model sets every flag bit, so the next pass also rewrites the name and
    // the countdown.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      // Slot n sets bit 1 << n: a moment change sets 1, a visibility change 2 and an alpha change
      // 4.
      dirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirty;
    synchronized (this) {
      dirty = dirtyFlags;
      dirtyFlags = 0;
    }
    OverlapCountdownViewModel vm = mVm;
    if (vm == null) return;
    updateLiveDataRegistration(0, vm.getMomentData());
    updateLiveDataRegistration(1, vm.getVisibleData());
    updateLiveDataRegistration(2, vm.getAlphaData());
    Moment moment = vm.getMomentData().getValue();
    // The name and countdown are rewritten only when bit 1 is set and a moment is present; a null
    // moment leaves the earlier text in place.
    if ((dirty & 1L) != 0 && moment != null) {
      tvName.setText(moment.name);
      countdownView.setMoment(moment);
    }
    // Only an explicit false hides the name; null or true keeps it visible.
    tvName.setVisibility(Boolean.FALSE.equals(vm.getVisibleData().getValue()) ? View.GONE : View.VISIBLE);
    Float alpha = vm.getAlphaData().getValue();
    // A null alpha falls back to fully opaque.
    getRoot().setAlpha(alpha == null ? 1f : alpha);
  }
}
