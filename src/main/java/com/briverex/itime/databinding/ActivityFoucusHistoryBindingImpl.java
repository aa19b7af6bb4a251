/*
 * Builds the focus history binding by finding the layout, back icon, list and empty text by id on
 * the root. The view model is only stored and every rebind hook does nothing. As a result, no view
 * changes when setViewModel is called or when the model's data changes.
 */
package com.briverex.itime.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.briverex.itime.R;
import com.briverex.itime.ui.focus.history.FocusHistoryViewModel;

/** Finds the history views; the list and the empty text are filled by the activity. */
public class ActivityFoucusHistoryBindingImpl extends ActivityFoucusHistoryBinding {
  public ActivityFoucusHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The local field count is 0 because this binding registers nothing to observe.
    super(bindingComponent, root, 0, root.findViewById(R.id.history_layout), root.findViewById(R.id.back_image),
        root.findViewById(R.id.history_list), root.findViewById(R.id.empty_text));
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  public void setViewModel(@Nullable FocusHistoryViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @Override public void invalidateAll() {}
  @Override public boolean hasPendingBindings() { return false; }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() {}
}
