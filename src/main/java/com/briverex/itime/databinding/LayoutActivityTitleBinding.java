/*
 * Abstract base for the title bar binding. It exposes the back button and the title text view
 * passed in by the generated subclass, and it stores the bindable title string. setTitle is left
 * to the subclass, which schedules the redraw.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Typed holder for R.layout.layout_activity_title: a back button and the screen title. */
public abstract class LayoutActivityTitleBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;
  @NonNull
  public final TextView titleText;

  @Bindable
  protected String title;

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return title;
  }

  protected LayoutActivityTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.titleText = titleText;
  }

  /**
   * Binds a title bar view that is already inflated and casts the library's result to this type.
   */
  public static LayoutActivityTitleBinding bind(@NonNull View view) {
    return (LayoutActivityTitleBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_activity_title);
  }
}
