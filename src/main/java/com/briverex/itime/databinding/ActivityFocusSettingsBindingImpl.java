/*
 * Builds the focus settings binding by looking up views by id on the root. It wraps the four
 * included rows, two switches and two seekbars, in their own item bindings. Nothing is observed:
 * the setter only stores the settings and each rebind hook does nothing, so assigning pomoSettings
 * changes no view by itself.
 */
package com.briverex.itime.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.briverex.itime.R;
import com.briverex.itime.ui.focus.PomoSettings;

/** Finds the focus settings views; the rows are plain included layouts, filled by the activity. */
public class ActivityFocusSettingsBindingImpl extends ActivityFocusSettingsBinding {
  public ActivityFocusSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Views are looked up once here with findViewById, which yields null for any id the inflated
    // layout lacks. Each included row gets its own binding built around its root.
    super(bindingComponent, root, 0, root.findViewById(R.id.action_button), root.findViewById(R.id.back_image),
        new ItemSettingsSwitchBinding(bindingComponent, root.findViewById(R.id.auto_start_switch)),
        new ItemSettingsSeekbarBinding(bindingComponent, root.findViewById(R.id.focus_duration_seekbar)),
        new ItemSettingsSeekbarBinding(bindingComponent, root.findViewById(R.id.break_duration_seekbar)),
        new ItemSettingsSwitchBinding(bindingComponent, root.findViewById(R.id.long_break_switch)),
        root.findViewById(R.id.container), root.findViewById(R.id.title_text));
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  public void setPomoSettings(@Nullable PomoSettings pomoSettings) {
    this.pomoSettings = pomoSettings;
  }

  @Override public void invalidateAll() {}
  @Override public boolean hasPendingBindings() { return false; }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() {}
}
