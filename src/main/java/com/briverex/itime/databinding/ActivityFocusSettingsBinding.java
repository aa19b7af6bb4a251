/*
 * Holds direct references to the views of the activity_focus_settings layout and a PomoSettings
 * variable that the layout's expressions read. Callers get an instance from one of the inflate
 * overloads, or from bind on a view that already holds this layout. Each of these ends in
 * ViewDataBinding using R.layout.activity_focus_settings, and the data binding library supplies
 * the concrete subclass for that layout id. Once created, setPomoSettings feeds data in and
 * getPomoSettings returns the last value stored.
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

import com.google.android.material.button.MaterialButton;
import com.briverex.itime.R;
import com.briverex.itime.ui.focus.PomoSettings;

public abstract class ActivityFocusSettingsBinding extends ViewDataBinding {

  @NonNull public final MaterialButton actionButton;

  @NonNull public final ImageView backImage;

  /**
   * Included layouts are exposed as their own binding objects, so the switch or seekbar inside
   * each one is reached through these fields rather than by looking up views.
   */
  @NonNull public final ItemSettingsSwitchBinding autoStartSwitch;

  @NonNull public final ItemSettingsSeekbarBinding focusDurationSeekbar;

  @NonNull public final ItemSettingsSeekbarBinding breakDurationSeekbar;

  @NonNull public final ItemSettingsSwitchBinding longBreakSwitch;

  @NonNull public final LinearLayout container;

  @NonNull public final TextView titleText;

  @Bindable protected PomoSettings pomoSettings;

  protected ActivityFocusSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton actionButton, ImageView backImage, ItemSettingsSwitchBinding autoStartSwitch,
      ItemSettingsSeekbarBinding focusDurationSeekbar,
      ItemSettingsSeekbarBinding breakDurationSeekbar,
      ItemSettingsSwitchBinding longBreakSwitch, LinearLayout container, TextView titleText) {
    // _localFieldCount tells the base class how many observable sources the subclass tracks by
    // index.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.backImage = backImage;
    this.autoStartSwitch = autoStartSwitch;
    this.focusDurationSeekbar = focusDurationSeekbar;
    this.breakDurationSeekbar = breakDurationSeekbar;
    this.longBreakSwitch = longBreakSwitch;
    this.container = container;
    this.titleText = titleText;
  }

  /**
   * Implementations store the value in pomoSettings and schedule a rebind; null is accepted, and
   * expressions then read null.
   */
  public abstract void setPomoSettings(@Nullable PomoSettings pomoSettings);

  @Nullable
  public PomoSettings getPomoSettings() {
    return pomoSettings;
  }

  @NonNull
  public static ActivityFocusSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the process-wide default DataBindingComponent, which is null unless one was set through
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityFocusSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFocusSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view is not
    // added to it.
    return ViewDataBinding.<ActivityFocusSettingsBinding>inflateInternal(inflater, R.layout.activity_focus_settings, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityFocusSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root view gets no layout parameters from a container.
    return ViewDataBinding.<ActivityFocusSettingsBinding>inflateInternal(inflater, R.layout.activity_focus_settings, null, false, component);
  }

  public static ActivityFocusSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFocusSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_focus_settings.
    return (ActivityFocusSettingsBinding)bind(component, view, R.layout.activity_focus_settings);
  }
}
