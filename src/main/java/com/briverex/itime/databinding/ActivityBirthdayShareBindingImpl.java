/*
 * Gives the birthday share layout its concrete binding. It maps three ids into slots and hands
 * those views to the parent. There are no variables and nothing is observed, so the dirty flag
 * only records the pending first bind, and executeBindings only reads and resets it.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

public class ActivityBirthdayShareBindingImpl extends ActivityBirthdayShareBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  private long dirtyFlags = -1L;

  static {
    sViewsWithIds.put(R.id.iv_back, 1);
    sViewsWithIds.put(R.id.vp_share_holder, 2);
    sViewsWithIds.put(R.id.rv_share_icons, 3);
  }

  public ActivityBirthdayShareBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Size 4 covers the root in slot 0 plus the three mapped slots for the back icon, pager and
    // list.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private ActivityBirthdayShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.ImageView) bindings[1], (androidx.viewpager2.widget.ViewPager2) bindings[2], (androidx.recyclerview.widget.RecyclerView) bindings[3]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x2 is the only bit ever set here; any non-zero value keeps hasPendingBindings true until
      // the next executeBindings.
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
      // The read and the reset share the lock that invalidateAll uses, so an invalidate on another
      // thread cannot slip in between the two steps.
      dirtyFlags = 0;
    }
  }
}
