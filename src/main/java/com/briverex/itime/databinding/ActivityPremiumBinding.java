/*
 * Exposes the premium screen layout as typed fields: two text buttons, an avatar, eight carousel
 * images, a close image, four section views, a plan list and two text views, plus one boolean
 * variable for the contact button. The constructor receives the carousel images as one array and
 * spreads it over eight separate fields in order. The variable's setter is implemented by the
 * subclass, which turns the flag into the button's visibility. getShowContact returns the stored
 * flag, which stays false until set. Layouts come from either inflate overload or from bind.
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

/** Typed holder for the views of R.layout.activity_premium. */
public abstract class ActivityPremiumBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView btnContact;
  @NonNull
  public final android.widget.TextView btnUpgrade;
  @NonNull
  public final android.widget.ImageView imgAvatar;
  @NonNull
  public final android.widget.ImageView imgCarousel1;
  @NonNull
  public final android.widget.ImageView imgCarousel2;
  @NonNull
  public final android.widget.ImageView imgCarousel3;
  @NonNull
  public final android.widget.ImageView imgCarousel4;
  @NonNull
  public final android.widget.ImageView imgCarousel5;
  @NonNull
  public final android.widget.ImageView imgCarousel6;
  @NonNull
  public final android.widget.ImageView imgCarousel7;
  @NonNull
  public final android.widget.ImageView imgCarousel8;
  @NonNull
  public final android.widget.ImageView imgClose;
  @NonNull
  public final View layoutCalendar;
  @NonNull
  public final View layoutIcs;
  @NonNull
  public final View layoutLockScreen;
  @NonNull
  public final View layoutOverlapWindow;
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvPlans;
  @NonNull
  public final android.widget.TextView tvAgreement;
  @NonNull
  public final android.widget.TextView tvInfo;

  /**
   * Backing value for the show-contact variable; the subclass setter writes it, and it is false
   * until then.
   */
  protected boolean mShowContact;

  /**
   * The carousel array must hold at least eight images in display order: index 0 becomes
   * imgCarousel1 and index 7 becomes imgCarousel8, and a shorter array throws
   * ArrayIndexOutOfBoundsException.
   */
  protected ActivityPremiumBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView btnContact, android.widget.TextView btnUpgrade, android.widget.ImageView imgAvatar, android.widget.ImageView[] carousel, android.widget.ImageView imgClose, View layoutCalendar, View layoutIcs, View layoutLockScreen, View layoutOverlapWindow, androidx.recyclerview.widget.RecyclerView rvPlans, android.widget.TextView tvAgreement, android.widget.TextView tvInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContact = btnContact;
    this.btnUpgrade = btnUpgrade;
    this.imgAvatar = imgAvatar;
    this.imgCarousel1 = carousel[0];
    this.imgCarousel2 = carousel[1];
    this.imgCarousel3 = carousel[2];
    this.imgCarousel4 = carousel[3];
    this.imgCarousel5 = carousel[4];
    this.imgCarousel6 = carousel[5];
    this.imgCarousel7 = carousel[6];
    this.imgCarousel8 = carousel[7];
    this.imgClose = imgClose;
    this.layoutCalendar = layoutCalendar;
    this.layoutIcs = layoutIcs;
    this.layoutLockScreen = layoutLockScreen;
    this.layoutOverlapWindow = layoutOverlapWindow;
    this.rvPlans = rvPlans;
    this.tvAgreement = tvAgreement;
    this.tvInfo = tvInfo;
  }

  /** Shows the support contact button when true. */
  public abstract void setShowContact(boolean showContact);

  /**
   * Returns the stored flag even if no pass has applied it to the button yet.
   */
  public boolean getShowContact() {
    return mShowContact;
  }

  @NonNull
  public static ActivityPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller places the returned root.
    return ViewDataBinding.<ActivityPremiumBinding>inflateInternal(inflater, R.layout.activity_premium, null, false, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // A null parent with attachToRoot false behaves like the one-argument overload.
    return ViewDataBinding.<ActivityPremiumBinding>inflateInternal(inflater, R.layout.activity_premium, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityPremiumBinding bind(@NonNull View view) {
    // Expects the root of the premium layout, since that layout id is used to look up the binding.
    return (ActivityPremiumBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_premium);
  }
}
