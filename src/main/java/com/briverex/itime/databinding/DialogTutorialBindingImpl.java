/*
 * Creates the tutorial binding with one dirty-flag word, guarded by the instance lock. The
 * constructor maps the player view into slot 1, clears the root's plain tag, links the root to
 * this binding and calls invalidateAll. invalidateAll sets the initial-binding bit and requests a
 * rebind. executeBindings takes and clears the flags, since there is no variable to apply.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

public class DialogTutorialBindingImpl extends DialogTutorialBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  // 0x1: variable, 0x2: initial binding
  private long dirtyFlags = -1L;

  static {
    sViewsWithIds.put(R.id.player_view, 1);
  }

  public DialogTutorialBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The size 2 covers slot 0, used as the root view, and slot 1, the player view.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private DialogTutorialBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (com.google.android.exoplayer2.ui.StyledPlayerView) bindings[1]);
    ((View) bindings[0]).setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Only the initial-binding bit is set, so hasPendingBindings returns true until
      // executeBindings runs.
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
      // The flags are copied and cleared under the same lock that invalidateAll uses, so a bit set
      // after this point leads to a later pass.
      dirtyFlagsLocal = dirtyFlags;
      dirtyFlags = 0;
    }
  }
}
