/*
 * Maps the edit_nick id to slot 1 and lets mapBindings collect the views into a two-entry array.
 * The private constructor then passes the field at slot 1 up to the parent constructor.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Finds the nick field; there is nothing to bind. */
public class DialogEditNickBindingImpl extends DialogEditNickBinding {
  /**
   * The slot 1 registered here must match the index read in the private constructor.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.edit_nick, 1);
  }

  public DialogEditNickBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private DialogEditNickBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (EditText) bindings[1]);
    // setRootTag ties the root view to this binding, so a later lookup starting from the view can
    // find it.
    setRootTag(root);
  }

  @Override public void invalidateAll() {}
  /**
   * Always false, so a call to executePendingBindings finds nothing to run.
   */
  @Override public boolean hasPendingBindings() { return false; }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() {}
}
