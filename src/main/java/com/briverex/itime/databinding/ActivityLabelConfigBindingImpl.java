/*
 * Builds the label config binding from the ComposeView, add button, back icon and title found by
 * id on the root. The stored view model is not read by any method here, and executeBindings is
 * empty. hasPendingBindings always returns false, so the rebind that invalidateAll requests
 * changes nothing.
 */
package com.briverex.itime.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;

import com.briverex.itime.R;
import com.briverex.itime.ui.inhistory.TodayInHistoryViewModel;

/** The list is drawn by the ComposeView from code; the view model is only held. */
public class ActivityLabelConfigBindingImpl extends ActivityLabelConfigBinding {

  public ActivityLabelConfigBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0, (ComposeView) root.findViewById(R.id.compose_view),
        root.findViewById(R.id.add_button), root.findViewById(R.id.back_image),
        root.findViewById(R.id.title_text));
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  public void setViewModel(@Nullable TodayInHistoryViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  /**
   * Accepts any TodayInHistoryViewModel whatever variableId is, routing it through setViewModel.
   * Any other value, including null, fails the instanceof check and returns false.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variable instanceof TodayInHistoryViewModel) {
      setViewModel((TodayInHistoryViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
