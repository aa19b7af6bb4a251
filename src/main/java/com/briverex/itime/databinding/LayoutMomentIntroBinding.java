/*
 * View binding for the moments intro card. It exposes the LinearLayout root and the close button,
 * which bind finds by id.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;

/** Views of R.layout.layout_moment_intro (the intro card on the moments tab). */
public final class LayoutMomentIntroBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final Button btnClose;

  private LayoutMomentIntroBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose) {
    this.rootView = rootView;
    this.btnClose = btnClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMomentIntroBinding bind(@NonNull View rootView) {
    // A root that is not a LinearLayout makes the cast throw ClassCastException before the button
    // lookup.
    return new LayoutMomentIntroBinding((LinearLayout) rootView, rootView.findViewById(R.id.btn_close));
  }
}
