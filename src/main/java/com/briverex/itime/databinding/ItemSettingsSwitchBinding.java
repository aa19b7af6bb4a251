/*
 * Holds a settings row made of a title and a SwitchCompat, both found by id when the binding is
 * built. The caller fills in the title and listens to the switch, because every binding hook
 * returns without effect.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** A settings row of R.layout.item_settings_switch: a title and a switch; nothing to bind. */
public class ItemSettingsSwitchBinding extends ViewDataBinding {
  @NonNull public final TextView title;
  @NonNull public final SwitchCompat switchView;

  public ItemSettingsSwitchBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    title = root.findViewById(R.id.settings_title);
    switchView = root.findViewById(R.id.settings_switch);
    // Clearing the root tag and then calling setRootTag leaves this binding as the object attached
    // to the root view.
    root.setTag(null);
    setRootTag(root);
  }

  @Override public void invalidateAll() {}
  @Override public boolean hasPendingBindings() { return false; }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() {}
}
