package com.briverex.itime.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/** Typed holder for R.layout.layout_pomodoro_statistics (no variables, no named views). */
public abstract class LayoutPomodoroStatisticsBinding extends ViewDataBinding {
  protected LayoutPomodoroStatisticsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
