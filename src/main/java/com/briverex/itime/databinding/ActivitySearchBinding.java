/*
 * Holds typed references to the search screen's views: a back control, a text input, a chip group
 * with three filter chips, a swipe-to-refresh container and a list. The constructor takes each
 * view from the array the subclass builds, at a fixed slot. Each index read here must match the
 * slot registered for that view's id.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/** Typed holder for R.layout.activity_search. */
public abstract class ActivitySearchBinding extends ViewDataBinding {
  @NonNull public final View back;
  @NonNull public final EditText input;
  @NonNull public final ChipGroup typeFilter;
  @NonNull public final Chip chipLocal;
  @NonNull public final Chip chipArchived;
  @NonNull public final Chip chipPublic;
  @NonNull public final SwipeRefreshLayout refresh;
  @NonNull public final RecyclerView list;

  /**
   * Slot 0 of v is not read here, so the views start at slot 1. For example, v[2] must be the
   * EditText registered under R.id.input.
   */
  protected ActivitySearchBinding(Object _bindingComponent, View _root, int _localFieldCount, Object[] v) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = (View) v[1];
    this.input = (EditText) v[2];
    this.typeFilter = (ChipGroup) v[3];
    this.chipLocal = (Chip) v[4];
    this.chipArchived = (Chip) v[5];
    this.chipPublic = (Chip) v[6];
    this.refresh = (SwipeRefreshLayout) v[7];
    this.list = (RecyclerView) v[8];
  }
}
