/*
 * Wraps the moment type sheet. inflate loads the layout with no parent, and the private
 * constructor finds these views by id: a cancel button, four option rows for countdown, birthday,
 * anniversary and time progress, an image for each option, and an EvaporateTextView. getRoot
 * returns the inflated top view for the caller to place.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;
import com.briverex.itime.ui.text.EvaporateTextView;

/** Views of R.layout.dialog_moment_type (the moment type sheet). */
public final class DialogMomentTypeBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final View btnCancel;
  /**
   * The option rows are typed as View, so only View methods such as setOnClickListener are
   * available without a cast.
   */
  @NonNull public final View optCountdown;
  @NonNull public final View optBirthday;
  @NonNull public final View optAnniversary;
  @NonNull public final View optTimeProgress;
  @NonNull public final ImageView imgCake;
  @NonNull public final ImageView imgAnniversary;
  @NonNull public final ImageView imgCountdown;
  @NonNull public final ImageView imgTimeProgress;
  /**
   * Typed as EvaporateTextView so that class's own methods can be reached without a cast.
   */
  @NonNull public final EvaporateTextView txtSwitcher;

  private DialogMomentTypeBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.btnCancel = rootView.findViewById(R.id.btn_cancel);
    this.optCountdown = rootView.findViewById(R.id.opt_countdown);
    this.optBirthday = rootView.findViewById(R.id.opt_birthday);
    this.optAnniversary = rootView.findViewById(R.id.opt_anniversary);
    this.optTimeProgress = rootView.findViewById(R.id.opt_time_progress);
    this.imgCake = rootView.findViewById(R.id.img_cake);
    this.imgAnniversary = rootView.findViewById(R.id.img_anniversary);
    this.imgCountdown = rootView.findViewById(R.id.img_countdown);
    this.imgTimeProgress = rootView.findViewById(R.id.img_time_progress);
    this.txtSwitcher = rootView.findViewById(R.id.txt_switcher);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMomentTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the root carries no parent layout params until the caller adds it
    // somewhere.
    return new DialogMomentTypeBinding(inflater.inflate(R.layout.dialog_moment_type, null, false));
  }
}
