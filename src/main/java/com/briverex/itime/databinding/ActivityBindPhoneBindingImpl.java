/*
 * Keeps the phone-binding form in step with BindPhoneViewModel. Each rebind registers observers on
 * seven LiveData values under indices 0 to 6, copies their values into the views, and installs
 * text watchers that write edits back. Setting the model, or any change to an observed LiveData,
 * sets dirty bits and requests a rebind. executeBindings clears those bits first and then rereads
 * every value.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.briverex.itime.R;
import com.briverex.itime.ui.account.bind.BindPhoneViewModel;

/**
 * Two-way binding of the four fields to the view model's LiveData; the password rows show while
 * submitEnabled is true, the send-code button follows sendCodeText and sendCodeEnabled.
 */
public class ActivityBindPhoneBindingImpl extends ActivityBindPhoneBinding {

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.et_phone, 1);
    sViewsWithIds.put(R.id.et_code, 2);
    sViewsWithIds.put(R.id.btn_code, 3);
    sViewsWithIds.put(R.id.ll_password, 4);
    sViewsWithIds.put(R.id.et_password, 5);
    sViewsWithIds.put(R.id.et_confirm_password, 6);
    sViewsWithIds.put(R.id.btn_bind, 7);
  }

  private long dirtyFlags = -1L;

  public ActivityBindPhoneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array has size 8: the root in slot 0 plus the seven mapped ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }

  private ActivityBindPhoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Seven local fields, one for each LiveData index from 0 to 6 registered in executeBindings.
    super(bindingComponent, root, 7, (EditText) bindings[1], (EditText) bindings[2], (android.widget.Button) bindings[3],
        (View) bindings[4], (EditText) bindings[5], (EditText) bindings[6], (android.widget.Button) bindings[7]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = -1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  public void setViewModel(@Nullable BindPhoneViewModel viewModel) {
    this.viewModel = viewModel;
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      // Sets the bit of the changed field; for example, a sendCodeText change (field 5) sets 0x20.
      // Returning true makes the runtime schedule a rebind.
      dirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  /**
   * Observes data under index field and shows its current value in edit. It then sets a watcher
   * that writes every edit back into data, which in turn triggers a rebind through onFieldChange.
   */
  private void twoWay(int field, EditText edit, MutableLiveData<String> data) {
    updateLiveDataRegistration(field, data);
    TextViewBindingAdapter.setText(edit, data.getValue());
    TextViewBindingAdapter.setTextWatcher(edit, null, null, null, () -> data.setValue(edit.getText().toString()));
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      dirtyFlags = 0;
    }
    BindPhoneViewModel vm = viewModel;
    // Without a view model, nothing is registered and the views keep whatever they last showed.
    if (vm == null) return;
    twoWay(0, etPhone, vm.getPhone());
    twoWay(1, etCode, vm.getVerifyCode());
    twoWay(2, etPassword, vm.getPassword());
    twoWay(3, etConfirmPassword, vm.getConfirmPassword());
    updateLiveDataRegistration(4, vm.getSubmitEnabled());
    updateLiveDataRegistration(5, vm.getSendCodeText());
    updateLiveDataRegistration(6, vm.getSendCodeEnabled());
    // The password rows are visible only when submitEnabled holds TRUE; a null or FALSE value
    // hides them.
    llPassword.setVisibility(Boolean.TRUE.equals(vm.getSubmitEnabled().getValue()) ? View.VISIBLE : View.GONE);
    TextViewBindingAdapter.setText(btnCode, vm.getSendCodeText().getValue());
    // Only an explicit FALSE disables the button, so a null value, as before the model posts
    // anything, leaves it enabled.
    btnCode.setEnabled(!Boolean.FALSE.equals(vm.getSendCodeEnabled().getValue()));
  }
}
