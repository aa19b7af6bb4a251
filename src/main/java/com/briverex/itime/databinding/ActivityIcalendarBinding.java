/*
 * Gives typed access to the activity_icalendar layout: three image buttons, two EditTexts, and an
 * included title layout that is exposed as its own binding. It also carries an ICalendarViewModel
 * variable for the layout's expressions. ActivityIcalendarBindingImpl implements
 * setCalendarViewModel; instances come from the inflate or bind overloads keyed on
 * R.layout.activity_icalendar.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;
import com.briverex.itime.activity.ICalendarViewModel;

public abstract class ActivityIcalendarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView copyButton;
  @NonNull
  public final ImageView refreshButton;
  @NonNull
  public final ImageView subscribeButton;
  @NonNull
  public final EditText exportLinkEdit;
  /**
   * Bound two-way in the implementation to the view model's URL LiveData; exportLinkEdit has no
   * binding expression.
   */
  @NonNull
  public final EditText inputEdit;
  /**
   * An included binding, so setting its title or lifecycle owner goes through this object, not
   * through a View.
   */
  @NonNull
  public final LayoutActivityTitleBinding titleLayout;
  @Bindable
  protected ICalendarViewModel calendarViewModel;

  protected ActivityIcalendarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView copyButton, ImageView refreshButton, ImageView subscribeButton,
      EditText exportLinkEdit, EditText inputEdit, LayoutActivityTitleBinding titleLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.copyButton = copyButton;
    this.refreshButton = refreshButton;
    this.subscribeButton = subscribeButton;
    this.exportLinkEdit = exportLinkEdit;
    this.inputEdit = inputEdit;
    this.titleLayout = titleLayout;
  }

  /**
   * The implementation also sets a dirty bit and requests a rebind, so the input text refreshes
   * from the new view model.
   */
  public abstract void setCalendarViewModel(@Nullable ICalendarViewModel calendarViewModel);

  @Nullable
  public ICalendarViewModel getCalendarViewModel() {
    return calendarViewModel;
  }

  @NonNull
  public static ActivityIcalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityIcalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default DataBindingComponent and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityIcalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only provides layout parameters.
    return ViewDataBinding.<ActivityIcalendarBinding>inflateInternal(inflater, R.layout.activity_icalendar, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityIcalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching.
    return ViewDataBinding.<ActivityIcalendarBinding>inflateInternal(inflater, R.layout.activity_icalendar, null, false, component);
  }

  public static ActivityIcalendarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityIcalendarBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_icalendar.
    return (ActivityIcalendarBinding)bind(component, view, R.layout.activity_icalendar);
  }
}
