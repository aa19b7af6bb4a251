/*
 * Abstract base for the floating countdown binding. It keeps the name text, the CountdownView and
 * the touch area passed in by the generated subclass, and it holds the OverlapCountdownViewModel.
 * setVm is implemented by the subclass, which reads the view model's LiveData when binding.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;
import com.briverex.itime.ui.overlap.OverlapCountdownViewModel;
import com.briverex.itime.ui.text.CountdownView;

/** Typed holder for R.layout.overlap_countdown_view, the floating countdown; variable vm. */
public abstract class OverlapCountdownViewBinding extends ViewDataBinding {
  @NonNull public final TextView tvName;
  @NonNull public final CountdownView countdownView;
  @NonNull public final View touchArea;

  /**
   * Read back through getVm; null until setVm is called.
   */
  @Bindable protected OverlapCountdownViewModel mVm;

  protected OverlapCountdownViewBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvName,
      CountdownView countdownView, View touchArea) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvName = tvName;
    this.countdownView = countdownView;
    this.touchArea = touchArea;
  }

  /**
   * Implementations store the view model and invalidate the binding so that the next pass redraws
   * from it.
   */
  public abstract void setVm(@Nullable OverlapCountdownViewModel vm);

  @Nullable
  public OverlapCountdownViewModel getVm() {
    return mVm;
  }

  /**
   * Binds a view that is already inflated from overlap_countdown_view and casts the library's
   * result to this type.
   */
  public static OverlapCountdownViewBinding bind(@NonNull View view) {
    return (OverlapCountdownViewBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.overlap_countdown_view);
  }
}
