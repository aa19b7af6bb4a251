/*
 * Connects the label-edit screen's views to a typed binding: the root, an included title layout
 * kept as its own binding, and a compose view. The constructor maps views into a three-slot array,
 * links the title binding as contained, and marks everything dirty so a first pass runs.
 * Invalidation, pending checks, binding passes and lifecycle owner changes are each passed on to
 * the title binding, because this class has no variables of its own to write.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.briverex.itime.R;

public class ActivityLabelEditBindingImpl extends ActivityLabelEditBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  private long dirtyFlags = -1L;

  static {
    // Three slots: 0 is the root, 1 the included title layout's binding and 2 the compose view;
    // the include entry is registered under slot 0, so the title is looked up inside the root.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, new String[]{"layout_activity_title"}, new int[]{1}, new int[]{R.layout.layout_activity_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.compose_view, 2);
  }

  public ActivityLabelEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ActivityLabelEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (androidx.compose.ui.platform.ComposeView) bindings[2],
        (LayoutActivityTitleBinding) bindings[1]);
    // Makes this binding the title binding's container before the first invalidateAll reaches it
    // below.
    setContainedBinding(this.titleLayout);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Any non-zero value means a pass is due; the title binding is invalidated as well, so both
      // refresh on the next pass.
      dirtyFlags = 0x1L;
    }
    titleLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) return true;
    }
    // Reports work when either this binding or the included title still has a pass due.
    return titleLayout.hasPendingBindings();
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
    synchronized (this) {
      dirtyFlags = 0;
    }
    // Runs the title's pending bindings, since this binding writes nothing itself.
    ViewDataBinding.executeBindingsOn(titleLayout);
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    titleLayout.setLifecycleOwner(lifecycleOwner);
  }
}
