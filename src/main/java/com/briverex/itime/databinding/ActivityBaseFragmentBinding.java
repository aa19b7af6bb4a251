/*
 * Holds typed references to the toolbar and fragment container of the base fragment layout, and
 * inflates that layout through the data binding runtime. The concrete subclass supplies the views
 * that were found during inflation.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Typed holder for R.layout.activity_base_fragment: a toolbar over the fragment container. */
public abstract class ActivityBaseFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;
  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Passes the component, root and local field count to ViewDataBinding, then keeps the two views
   * in the order the subclass hands them over.
   */
  protected ActivityBaseFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar toolbar, FrameLayout fragmentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public static ActivityBaseFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the returned root to a
    // hierarchy itself.
    return ViewDataBinding.<ActivityBaseFragmentBinding>inflateInternal(inflater, R.layout.activity_base_fragment, null, false, DataBindingUtil.getDefaultComponent());
  }
}
