/*
 * Keeps the password reset form in step with ForgotViewModel. The account, code and two password
 * rows are included layouts whose edit texts take part in two-way binding, and the code row's
 * send-code view follows two more LiveData values. Setting the model, or any change to an observed
 * LiveData, sets dirty bits and requests a rebind. executeBindings then registers the observers
 * again and refreshes every view.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.briverex.itime.R;
import com.briverex.itime.ui.account.forgot.ForgotViewModel;

/**
 * Two-way binding of phone, code and both passwords to the view model's LiveData; the send-code
 * button follows sendCodeText and sendCodeEnabled.
 */
public class ActivityForgotBindingImpl extends ActivityForgotBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.form_layout, 1);
    sViewsWithIds.put(R.id.title_text, 2);
    sViewsWithIds.put(R.id.code_input, 3);
    sViewsWithIds.put(R.id.new_password_input, 4);
    sViewsWithIds.put(R.id.confirm_password_input, 5);
    sViewsWithIds.put(R.id.account_input, 6);
    sViewsWithIds.put(R.id.back_image, 7);
    sViewsWithIds.put(R.id.submit_text, 8);
  }

  private long dirtyFlags = -1L;

  public ActivityForgotBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Size 9 covers slot 0 plus the eight mapped ids; slots 3 to 6 hold the roots of the included
    // rows.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
  }

  private ActivityForgotBindingImpl(DataBindingComponent c, View root, Object[] b) {
    // Six local fields, matching indices 0 to 5 registered in executeBindings. Each included row
    // is wrapped in a new binding around its mapped root.
    super(c, root, 6, (LinearLayout) b[1], (TextView) b[2], new IncludeLayoutAccountInputCodeBinding(c, (View) b[3]),
        new IncludeLayoutAccountPasswordBinding(c, (View) b[4]), new IncludeLayoutAccountPasswordBinding(c, (View) b[5]),
        new IncludeLayoutAccountInputBinding(c, (View) b[6]), (ImageView) b[7], (TextView) b[8]);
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
  public void setViewModel(@Nullable ForgotViewModel viewModel) {
    this.viewModel = viewModel;
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      // One bit per field; for example, a change to sendCodeEnabled (field 5) sets 0x20. Returning
      // true makes the runtime rebind.
      dirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  /**
   * Observes data under index field, shows its value, and installs a watcher that copies each edit
   * back into data. setTextWatcher swaps out the previously tracked watcher, so repeated rebinds
   * do not stack watchers. setText skips text that already matches, so an edit echoed back through
   * LiveData leaves the cursor in place.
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
    ForgotViewModel vm = viewModel;
    if (vm == null) return;
    // The call order fixes the indices: account 0, code 1, new password 2, confirm 3.
    twoWay(0, accountInput.editText, vm.getPhone());
    twoWay(1, codeInput.editText, vm.getVerifyCode());
    twoWay(2, newPasswordInput.editText, vm.getPassword());
    twoWay(3, confirmPasswordInput.editText, vm.getConfirmPassword());
    updateLiveDataRegistration(4, vm.getSendCodeText());
    updateLiveDataRegistration(5, vm.getSendCodeEnabled());
    TextViewBindingAdapter.setText(codeInput.tvSendCode, vm.getSendCodeText().getValue());
    // Only an explicit FALSE disables the send-code view; null leaves it enabled.
    codeInput.tvSendCode.setEnabled(!Boolean.FALSE.equals(vm.getSendCodeEnabled().getValue()));
  }
}
