/*
 * Generated binding that pushes the title string into the title text view. setTitle and
 * invalidateAll set dirty bits and request a rebind. executeBindings later copies and clears the
 * bits under the lock, and sets the text when either bit was set.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

public class LayoutActivityTitleBindingImpl extends LayoutActivityTitleBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  // 0x1: title, 0x2: initial binding
  private long dirtyFlags = -1L;

  static {
    // These views land in slots 1 and 2 of the three-slot bindings array; slot 0 is the root.
    sViewsWithIds.put(R.id.back_button, 1);
    sViewsWithIds.put(R.id.title_text, 2);
  }

  public LayoutActivityTitleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private LayoutActivityTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.ImageView) bindings[1], (android.widget.TextView) bindings[2]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Sets the initial-binding bit so the first pass writes the title into the text view, even
    // though the title is still null at this point.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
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
  public void setTitle(@Nullable String title) {
    this.title = title;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    super.requestRebind();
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
    // Mask 0x3 covers both bits, so either a title change or a full invalidation rewrites the
    // text. For example, setTitle alone leaves 0x1, and 0x1 & 0x3 is non-zero.
    if ((dirtyFlagsLocal & 0x3L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
    }
  }
}
