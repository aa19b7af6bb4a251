/*
 * Builds the lock screen binding by finding its views in the inflated tree and holding them in the
 * typed fields. A static table maps each view id to a slot in the array filled by mapBindings; the
 * constructor casts the slots into the parent's fields and schedules a first pass. The layout
 * declares no variables, so a binding pass only clears the dirty flags.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

public class ActivityLockScreenBindingImpl extends ActivityLockScreenBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  // 0x1: variable, 0x2: initial binding
  private long dirtyFlags = -1L;

  static {
    // Numbering starts at 1 because slot 0 holds the root; the array size of 6 passed below covers
    // slots 0 to 5.
    sViewsWithIds.put(R.id.card_stack_view, 1);
    sViewsWithIds.put(R.id.img_wallpaper, 2);
    sViewsWithIds.put(R.id.shimmer_layout, 3);
    sViewsWithIds.put(R.id.txt_date, 4);
    sViewsWithIds.put(R.id.txt_time, 5);
  }

  public ActivityLockScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private ActivityLockScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (com.yuyakaido.android.cardstackview.CardStackView) bindings[1], (android.widget.ImageView) bindings[2], (com.facebook.shimmer.ShimmerFrameLayout) bindings[3], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[5]);
    ((View) bindings[0]).setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigning rather than OR-ing leaves just the initial-binding bit; hasPendingBindings then
      // reports true until executeBindings resets the flags to 0.
      dirtyFlags = 0x2L;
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
    // No variable id is accepted, so every call returns false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlagsLocal;
    synchronized (this) {
      dirtyFlagsLocal = dirtyFlags;
      dirtyFlags = 0;
    }
  }
}
