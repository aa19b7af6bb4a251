package com.briverex.itime.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Typed holder for R.layout.item_foucus_history (one focus record); the layout has no variables. */
public abstract class ItemFoucusHistoryBinding extends ViewDataBinding {
  @NonNull public final TextView tvDuration;

  protected ItemFoucusHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDuration = _root.findViewById(R.id.tv_duration);
  }
}
