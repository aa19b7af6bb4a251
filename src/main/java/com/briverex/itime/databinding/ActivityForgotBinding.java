/*
 * Gives typed access to the activity_forgot layout: a form container, a title, a submit text view,
 * a back image, and four included input layouts, each exposed as its own binding. A
 * ForgotViewModel variable is read by the layout's expressions. Instances come from the inflate or
 * bind overloads, all of which resolve through ViewDataBinding with R.layout.activity_forgot. The
 * concrete subclass implements setViewModel.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;
import com.briverex.itime.ui.account.forgot.ForgotViewModel;

public abstract class ActivityForgotBinding extends ViewDataBinding {

  @NonNull public final LinearLayout formLayout;

  @NonNull public final TextView titleText;

  /**
   * Each include field is a binding in its own right, so the fields inside it are reached as, for
   * example, codeInput's own members.
   */
  @NonNull public final IncludeLayoutAccountInputCodeBinding codeInput;

  /**
   * The new and confirm fields share one include type, so they differ only by which instance is
   * used.
   */
  @NonNull public final IncludeLayoutAccountPasswordBinding newPasswordInput;

  @NonNull public final IncludeLayoutAccountPasswordBinding confirmPasswordInput;

  @NonNull public final IncludeLayoutAccountInputBinding accountInput;

  @NonNull public final ImageView backImage;

  @NonNull public final TextView submitText;

  /**
   * Set only through the subclass's setViewModel; getViewModel returns it unchanged.
   */
  @Bindable protected ForgotViewModel viewModel;

  protected ActivityForgotBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout formLayout, TextView titleText, IncludeLayoutAccountInputCodeBinding codeInput,
      IncludeLayoutAccountPasswordBinding newPasswordInput,
      IncludeLayoutAccountPasswordBinding confirmPasswordInput,
      IncludeLayoutAccountInputBinding accountInput, ImageView backImage, TextView submitText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.formLayout = formLayout;
    this.titleText = titleText;
    this.codeInput = codeInput;
    this.newPasswordInput = newPasswordInput;
    this.confirmPasswordInput = confirmPasswordInput;
    this.accountInput = accountInput;
    this.backImage = backImage;
    this.submitText = submitText;
  }

  /**
   * A null argument is allowed; the layout's expressions then evaluate against null.
   */
  public abstract void setViewModel(@Nullable ForgotViewModel viewModel);

  @Nullable
  public ForgotViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static ActivityForgotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityForgotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component so callers don't need to supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityForgotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityForgotBinding>inflateInternal(inflater, R.layout.activity_forgot, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityForgotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and no attach.
    return ViewDataBinding.<ActivityForgotBinding>inflateInternal(inflater, R.layout.activity_forgot, null, false, component);
  }

  public static ActivityForgotBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityForgotBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view's hierarchy came from activity_forgot.
    return (ActivityForgotBinding)bind(component, view, R.layout.activity_forgot);
  }
}
