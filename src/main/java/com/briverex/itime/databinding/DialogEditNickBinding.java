/*
 * Exposes the nickname dialog's single text field. inflate goes through ViewDataBinding with the
 * default component, which returns the subclass matching the layout. That subclass passes the
 * found field to the protected constructor.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Typed holder for R.layout.dialog_edit_nick (no variables). */
public abstract class DialogEditNickBinding extends ViewDataBinding {
  @NonNull public final EditText editNick;

  protected DialogEditNickBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText editNick) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editNick = editNick;
  }

  @NonNull
  public static DialogEditNickBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the caller must add getRoot() to its container.
    return ViewDataBinding.<DialogEditNickBinding>inflateInternal(inflater, R.layout.dialog_edit_nick, null, false, DataBindingUtil.getDefaultComponent());
  }
}
