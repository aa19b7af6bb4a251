/*
 * Builds the search screen binding by registering each view id under a slot number.
 * ViewDataBinding.mapBindings then fills an array from the inflated tree, and the parent
 * constructor reads that array by slot. The layout has no variables, so every binding hook does
 * nothing or reports no change.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

public class ActivitySearchBindingImpl extends ActivitySearchBinding {
  /**
   * Maps each view id to an array slot. Slots 1 to 8 here must line up with the indices that
   * ActivitySearchBinding reads.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.back, 1);
    sViewsWithIds.put(R.id.input, 2);
    sViewsWithIds.put(R.id.type_filter, 3);
    sViewsWithIds.put(R.id.chip_local, 4);
    sViewsWithIds.put(R.id.chip_archived, 5);
    sViewsWithIds.put(R.id.chip_public, 6);
    sViewsWithIds.put(R.id.refresh, 7);
    sViewsWithIds.put(R.id.list, 8);
  }

  public ActivitySearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The size 9 is one more than the highest registered slot, 8, so each mapped view has a place
    // in the array.
    super(bindingComponent, root, 0, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    // Clears the plain tag the layout gave the root before setRootTag links the root to this
    // binding.
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  public void invalidateAll() {}

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {}
}
