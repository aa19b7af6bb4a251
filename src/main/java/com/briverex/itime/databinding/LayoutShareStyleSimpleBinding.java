/*
 * Abstract base for the simple share card binding. It keeps the card container and the title, days
 * and date text views handed over by the generated subclass, and it holds the bindable Moment. The
 * static inflate and bind methods go through the data binding library with its default component.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Typed holder for the views of R.layout.layout_share_style_simple (the simple text share card). */
public abstract class LayoutShareStyleSimpleBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout shareContent;
  @NonNull
  public final android.widget.TextView tvTitle;
  @NonNull
  public final android.widget.TextView tvDays;
  @NonNull
  public final android.widget.TextView tvDate;

  @Bindable
  protected com.briverex.itime.bean.Moment moment;

  /**
   * Implemented by the subclass, which also flags the change, notifies listeners and requests a
   * rebind.
   */
  public abstract void setMoment(@Nullable com.briverex.itime.bean.Moment moment);

  @Nullable
  public com.briverex.itime.bean.Moment getMoment() {
    return moment;
  }

  /**
   * The views arrive in the order of the subclass's binding slots 1 to 4.
   */
  protected LayoutShareStyleSimpleBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout shareContent, android.widget.TextView tvTitle, android.widget.TextView tvDays, android.widget.TextView tvDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.shareContent = shareContent;
    this.tvTitle = tvTitle;
    this.tvDays = tvDays;
    this.tvDate = tvDate;
  }

  @NonNull
  public static LayoutShareStyleSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the card's root gets no layout params from a container.
    return ViewDataBinding.<LayoutShareStyleSimpleBinding>inflateInternal(inflater, R.layout.layout_share_style_simple, null, false, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutShareStyleSimpleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated card is added to root.
    return ViewDataBinding.<LayoutShareStyleSimpleBinding>inflateInternal(inflater, R.layout.layout_share_style_simple, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutShareStyleSimpleBinding bind(@NonNull View view) {
    // Returns the binding for a view that is already inflated from layout_share_style_simple.
    return (LayoutShareStyleSimpleBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_share_style_simple);
  }
}
