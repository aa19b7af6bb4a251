/*
 * Holds a settings row made of a title, a value label and a seek bar, each found by id in the
 * constructor. Callers set the texts and listeners themselves, because the binding hooks neither
 * store variables nor schedule rebinds.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** A settings row of R.layout.item_settings_seekbar: a title, the value and a seek bar; nothing to bind. */
public class ItemSettingsSeekbarBinding extends ViewDataBinding {
  @NonNull public final TextView title;
  @NonNull public final TextView value;
  @NonNull public final SeekBar seekBar;

  public ItemSettingsSeekbarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    title = root.findViewById(R.id.settings_title);
    value = root.findViewById(R.id.settings_value);
    seekBar = root.findViewById(R.id.settings_seekbar);
    // The root's tag is cleared and then replaced through setRootTag, so the data binding library
    // can map the root view back to this instance.
    root.setTag(null);
    setRootTag(root);
  }

  @Override public void invalidateAll() {}
  @Override public boolean hasPendingBindings() { return false; }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() {}
}
