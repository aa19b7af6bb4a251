/*
 * Inflates the time-progress item and keeps its four progress bars, for today, week, month and
 * year, each found by id. The constructor is private, so inflate is the only way to get an
 * instance.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;
import com.briverex.itime.ui.fragment.TimeProgressBar;

/** Views of R.layout.item_time_progress: the day, week, month and year bars. */
public final class ItemTimeProgressBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final TimeProgressBar today;
  @NonNull public final TimeProgressBar week;
  @NonNull public final TimeProgressBar month;
  @NonNull public final TimeProgressBar year;

  private ItemTimeProgressBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.today = rootView.findViewById(R.id.today);
    this.week = rootView.findViewById(R.id.week);
    this.month = rootView.findViewById(R.id.month);
    this.year = rootView.findViewById(R.id.year);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimeProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply the layout params; attaching,
    // when asked for, is done by hand below.
    View root = inflater.inflate(R.layout.item_time_progress, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return new ItemTimeProgressBinding(root);
  }
}
