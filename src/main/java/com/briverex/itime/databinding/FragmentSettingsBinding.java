/*
 * Plain view binding for the settings tab: inflate builds fragment_settings with no parent, and
 * the private constructor looks up eighteen views by id once and keeps them in final fields
 * alongside the root. Callers reach rows, labels, icons and switches through those fields and
 * attach the root themselves; getRoot returns the inflated tree.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;

/** Views of R.layout.fragment_settings (the settings tab). */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull private final View rootView;
  /**
   * The rows are typed as plain View, so only View methods such as click listeners and visibility
   * are available without a cast.
   */
  @NonNull public final View cardPremium;
  @NonNull public final View llWidgets;
  @NonNull public final View llLockScreen;
  @NonNull public final View linearOverlap;
  @NonNull public final View llNumeralsTypeface;
  @NonNull public final View llPreferences;
  @NonNull public final View llIcs;
  @NonNull public final View dividerFeedback;
  @NonNull public final View llHelpFeedback;
  @NonNull public final View llRateApp;
  @NonNull public final View llPrivacy;
  @NonNull public final View llShareApp;
  @NonNull public final TextView tvPremiumStatus;
  @NonNull public final TextView tvVersion;
  @NonNull public final ImageView imgLockScreen;
  @NonNull public final ImageView imgOverlap;
  /**
   * findViewById casts to SwitchCompat, so the assignment fails at runtime if the layout uses a
   * different class for this id.
   */
  @NonNull public final SwitchCompat switchLockScreen;
  @NonNull public final SwitchCompat switchOverlap;

  /**
   * Every lookup runs once here, and the final fields never change afterwards.
   */
  private FragmentSettingsBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.cardPremium = rootView.findViewById(R.id.card_premium);
    this.llWidgets = rootView.findViewById(R.id.ll_widgets);
    this.llLockScreen = rootView.findViewById(R.id.ll_lock_screen);
    this.linearOverlap = rootView.findViewById(R.id.linear_overlap);
    this.llNumeralsTypeface = rootView.findViewById(R.id.ll_numerals_typeface);
    this.llPreferences = rootView.findViewById(R.id.ll_preferences);
    this.llIcs = rootView.findViewById(R.id.ll_ics);
    this.dividerFeedback = rootView.findViewById(R.id.divider_feedback);
    this.llHelpFeedback = rootView.findViewById(R.id.ll_help_feedback);
    this.llRateApp = rootView.findViewById(R.id.ll_rate_app);
    this.llPrivacy = rootView.findViewById(R.id.ll_privacy);
    this.llShareApp = rootView.findViewById(R.id.ll_share_app);
    this.tvPremiumStatus = rootView.findViewById(R.id.tv_premium_status);
    this.tvVersion = rootView.findViewById(R.id.tv_version);
    this.imgLockScreen = rootView.findViewById(R.id.img_lock_screen);
    this.imgOverlap = rootView.findViewById(R.id.img_overlap);
    this.switchLockScreen = rootView.findViewById(R.id.switch_lock_screen);
    this.switchOverlap = rootView.findViewById(R.id.switch_overlap);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so layout_ attributes on the root take effect only once the
    // caller adds the view to a container; there is no overload that attaches.
    return new FragmentSettingsBinding(inflater.inflate(R.layout.fragment_settings, null, false));
  }
}
