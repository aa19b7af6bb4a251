/*
 * Declares typed fields for the phone-binding form's inputs, buttons and password section, plus a
 * bindable view model slot. It inflates or binds that layout through the data binding runtime with
 * the default component. The subclass fills the fields from its mapped slots 1 to 7, and turns a
 * view model change into a rebind.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;
import com.briverex.itime.ui.account.bind.BindPhoneViewModel;

/** Typed holder for R.layout.activity_bind_phone; ActivityBindPhoneBindingImpl binds the form to the view model. */
public abstract class ActivityBindPhoneBinding extends ViewDataBinding {
  @NonNull public final EditText etPhone;
  @NonNull public final EditText etCode;
  @NonNull public final Button btnCode;
  @NonNull public final View llPassword;
  @NonNull public final EditText etPassword;
  @NonNull public final EditText etConfirmPassword;
  @NonNull public final Button btnBind;

  /**
   * Read by the subclass when bindings execute; while it is null, the form is left exactly as
   * inflated.
   */
  @Bindable protected BindPhoneViewModel viewModel;

  protected ActivityBindPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etPhone,
      EditText etCode, Button btnCode, View llPassword, EditText etPassword, EditText etConfirmPassword, Button btnBind) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etPhone = etPhone;
    this.etCode = etCode;
    this.btnCode = btnCode;
    this.llPassword = llPassword;
    this.etPassword = etPassword;
    this.etConfirmPassword = etConfirmPassword;
    this.btnBind = btnBind;
  }

  /**
   * The subclass stores the model and then invalidates, so the views reflect it on the next rebind
   * rather than at once.
   */
  public abstract void setViewModel(@Nullable BindPhoneViewModel viewModel);

  @Nullable
  public BindPhoneViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static ActivityBindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ActivityBindPhoneBinding>inflateInternal(inflater, R.layout.activity_bind_phone, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view already inflated from this layout rather than inflating a new one. The result is
   * cast on the assumption that the runtime returns this binding type for the layout id.
   */
  public static ActivityBindPhoneBinding bind(@NonNull View view) {
    return (ActivityBindPhoneBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_bind_phone);
  }
}
