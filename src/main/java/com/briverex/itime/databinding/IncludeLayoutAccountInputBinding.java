/*
 * Binding for an included account input row that exposes only its EditText, looked up by id from
 * the root; it tracks no variables or observable fields, so every binding hook does nothing.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** The included R.layout.include_layout_account_input row; its field is bound by the including layout. */
public class IncludeLayoutAccountInputBinding extends ViewDataBinding {
  @NonNull public final EditText editText;

  /**
   * Public so an including binding can build it directly from the include's root view; the 0 means
   * no observable fields are tracked.
   */
  public IncludeLayoutAccountInputBinding(@Nullable Object bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    editText = root.findViewById(R.id.edit_text);
  }

  @Override public void invalidateAll() {}
  @Override public boolean hasPendingBindings() { return false; }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() {}
}
