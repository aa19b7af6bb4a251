/*
 * View binding for the import tip card. bind casts the given root to a LinearLayout and looks up
 * the dismiss and import buttons by id. Callers attach their own click handlers to the two
 * buttons.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;

/** Views of R.layout.layout_import_tip (the birthday-import tip on the moments tab). */
public final class LayoutImportTipBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final Button btnDismissTip;
  @NonNull public final Button btnImportBirthday;

  private LayoutImportTipBinding(@NonNull LinearLayout rootView, @NonNull Button btnDismissTip,
      @NonNull Button btnImportBirthday) {
    this.rootView = rootView;
    this.btnDismissTip = btnDismissTip;
    this.btnImportBirthday = btnImportBirthday;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutImportTipBinding bind(@NonNull View rootView) {
    // The root must be a LinearLayout; otherwise the cast throws ClassCastException before either
    // lookup runs.
    return new LayoutImportTipBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.btn_dismiss_tip), rootView.findViewById(R.id.btn_import_birthday));
  }
}
