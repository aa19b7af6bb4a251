/*
 * Declares typed fields for the birthday screen's views, one bindable Moment variable, and the
 * static factories that inflate the layout or wrap an already inflated view. A subclass supplies
 * the views through the protected constructor in a fixed argument order and implements setMoment,
 * and getMoment returns the stored field. The factories all go through the default
 * DataBindingComponent.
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

/** Typed holder for the views of R.layout.fragment_birthday. */
public abstract class FragmentBirthdayBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView tvName;
  @NonNull
  public final com.briverex.itime.ui.text.CountdownView countdownView;
  @NonNull
  public final android.widget.ImageView imgPhoto;
  @NonNull
  public final com.airbnb.lottie.LottieAnimationView lottie;
  @NonNull
  public final com.airbnb.lottie.LottieAnimationView imgSwitch;
  @NonNull
  public final android.widget.ImageView imgBalloon;
  @NonNull
  public final android.widget.LinearLayout linearZodiac;
  @NonNull
  public final android.widget.TextView tvYear;
  @NonNull
  public final android.widget.TextView tvDate;
  @NonNull
  public final android.widget.TextView tvBirthday;
  @NonNull
  public final android.widget.TextView tvZodiac;

  @Bindable
  protected com.briverex.itime.bean.Moment moment;

  /**
   * FragmentBirthdayBindingImpl stores the value, sets its dirty bit and schedules a rebind; null
   * is allowed and clears the bound name.
   */
  public abstract void setMoment(@Nullable com.briverex.itime.bean.Moment moment);

  @Nullable
  public com.briverex.itime.bean.Moment getMoment() {
    return moment;
  }

  /**
   * The argument order must match the casts in the subclass constructor, which passes the mapped
   * views in slot order 1 through 11.
   */
  protected FragmentBirthdayBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tvName, com.briverex.itime.ui.text.CountdownView countdownView, android.widget.ImageView imgPhoto, com.airbnb.lottie.LottieAnimationView lottie, com.airbnb.lottie.LottieAnimationView imgSwitch, android.widget.ImageView imgBalloon, android.widget.LinearLayout linearZodiac, android.widget.TextView tvYear, android.widget.TextView tvDate, android.widget.TextView tvBirthday, android.widget.TextView tvZodiac) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvName = tvName;
    this.countdownView = countdownView;
    this.imgPhoto = imgPhoto;
    this.lottie = lottie;
    this.imgSwitch = imgSwitch;
    this.imgBalloon = imgBalloon;
    this.linearZodiac = linearZodiac;
    this.tvYear = tvYear;
    this.tvDate = tvDate;
    this.tvBirthday = tvBirthday;
    this.tvZodiac = tvZodiac;
  }

  /**
   * Inflates without a parent and without attaching; the library picks the concrete binding from
   * the layout id.
   */
  @NonNull
  public static FragmentBirthdayBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentBirthdayBinding>inflateInternal(inflater, R.layout.fragment_birthday, null, false, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBirthdayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentBirthdayBinding>inflateInternal(inflater, R.layout.fragment_birthday, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view already inflated from fragment_birthday; the layout id passed here tells the
   * library which binding class to build.
   */
  public static FragmentBirthdayBinding bind(@NonNull View view) {
    return (FragmentBirthdayBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_birthday);
  }
}
