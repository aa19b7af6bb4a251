/*
 * Inflates the widget style picker layout without a parent. It keeps the list and the cancel view,
 * found by id, and getRoot returns the inflated top view.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;

/** View binding of R.layout.activity_widget_style (the widget style picker). */
public final class ActivityWidgetStyleBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final RecyclerView recyclerView;
  @NonNull public final View cancel;

  private ActivityWidgetStyleBinding(@NonNull View rootView) {
    this.rootView = rootView;
    recyclerView = rootView.findViewById(R.id.recycler_view);
    cancel = rootView.findViewById(R.id.cancel);
  }

  @Override
  @NonNull
  public View getRoot() { return rootView; }

  @NonNull
  public static ActivityWidgetStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent, so the caller must add getRoot() to a window or container to show it.
    return new ActivityWidgetStyleBinding(inflater.inflate(R.layout.activity_widget_style, null, false));
  }
}
