/*
 * Plain view binding for the picture share card: inflate builds fragment_share_moment, and the
 * private constructor looks up its container, picture, text lines and divider once by id. getRoot
 * returns the inflated root so a caller can add it to a container.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;

/** Views of R.layout.fragment_share_moment (the picture share card). */
public final class FragmentShareMomentBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final android.widget.LinearLayout shareContainer;
  @NonNull public final android.widget.ImageView ivPicture;
  @NonNull public final android.widget.TextView tvTitle;
  @NonNull public final android.widget.TextView tvDate;
  @NonNull public final android.widget.TextView tvWeekday;
  @NonNull public final android.widget.TextView tvDays;
  @NonNull public final android.view.View divider;
  @NonNull public final android.widget.TextView tvNote;
  @NonNull public final android.widget.TextView tvLabel;

  private FragmentShareMomentBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.shareContainer = rootView.findViewById(R.id.share_container);
    this.ivPicture = rootView.findViewById(R.id.iv_picture);
    this.tvTitle = rootView.findViewById(R.id.tv_title);
    this.tvDate = rootView.findViewById(R.id.tv_date);
    this.tvWeekday = rootView.findViewById(R.id.tv_weekday);
    this.tvDays = rootView.findViewById(R.id.tv_days);
    this.divider = rootView.findViewById(R.id.divider);
    this.tvNote = rootView.findViewById(R.id.tv_note);
    this.tvLabel = rootView.findViewById(R.id.tv_label);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareMomentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so no layout parameters are generated for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareMomentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with no attachment gives the root layout parameters from parent without
    // adding it; the view is added only when attachToParent is true, which then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_share_moment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentShareMomentBinding(root);
  }
}
