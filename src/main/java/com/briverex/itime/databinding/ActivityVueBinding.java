/*
 * Gives typed access to the single WebView of the activity_vue layout. The inflate overloads and
 * bind all go through ViewDataBinding with the default binding component, which creates the
 * concrete subclass for the layout id. That subclass passes the WebView it found to the protected
 * constructor.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Typed holder for the views of R.layout.activity_vue. */
public abstract class ActivityVueBinding extends ViewDataBinding {
  @NonNull
  public final android.webkit.WebView mWebView;

  protected ActivityVueBinding(Object _bindingComponent, View _root, int _localFieldCount, android.webkit.WebView mWebView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mWebView = mWebView;
  }

  @NonNull
  public static ActivityVueBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no parent supplies layout params to the root.
    return ViewDataBinding.<ActivityVueBinding>inflateInternal(inflater, R.layout.activity_vue, null, false, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityVueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ActivityVueBinding>inflateInternal(inflater, R.layout.activity_vue, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds a view that is already inflated. The cast assumes the view came from
   * R.layout.activity_vue.
   */
  public static ActivityVueBinding bind(@NonNull View view) {
    return (ActivityVueBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_vue);
  }
}
