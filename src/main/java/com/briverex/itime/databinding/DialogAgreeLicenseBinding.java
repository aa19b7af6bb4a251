/*
 * Wraps the licence consent dialog. inflate loads the layout with no parent, the private
 * constructor finds the licence text and four buttons by id, and getRoot returns the top view.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;

/** Views of R.layout.dialog_agree_license (the licence and privacy consent). */
public final class DialogAgreeLicenseBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final TextView txtViewLicense;
  @NonNull public final View btnAgree;
  @NonNull public final View btnDisagree;
  @NonNull public final View btnUserPolicy;
  @NonNull public final View btnPrivacy;

  private DialogAgreeLicenseBinding(@NonNull View rootView) {
    this.rootView = rootView;
    // The four buttons are typed as plain View. Click listeners can be set on them directly, but
    // text needs a cast.
    this.txtViewLicense = rootView.findViewById(R.id.txt_view_license);
    this.btnAgree = rootView.findViewById(R.id.btn_agree);
    this.btnDisagree = rootView.findViewById(R.id.btn_disagree);
    this.btnUserPolicy = rootView.findViewById(R.id.btn_user_policy);
    this.btnPrivacy = rootView.findViewById(R.id.btn_privacy);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAgreeLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the root's XML layout params are not resolved against one, and
    // the caller must add the root to a container.
    return new DialogAgreeLicenseBinding(inflater.inflate(R.layout.dialog_agree_license, null, false));
  }
}
