/*
 * Gives typed access to the tutorial dialog's StyledPlayerView. Both inflate overloads and bind go
 * through ViewDataBinding with the default component, which creates the subclass registered for
 * R.layout.dialog_tutorial. That subclass finds the player view and passes it to the protected
 * constructor.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Typed holder for the views of R.layout.dialog_tutorial. */
public abstract class DialogTutorialBinding extends ViewDataBinding {
  @NonNull
  public final com.google.android.exoplayer2.ui.StyledPlayerView playerView;

  protected DialogTutorialBinding(Object _bindingComponent, View _root, int _localFieldCount, com.google.android.exoplayer2.ui.StyledPlayerView playerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playerView = playerView;
  }

  @NonNull
  public static DialogTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller adds the returned root wherever it is shown.
    return ViewDataBinding.<DialogTutorialBinding>inflateInternal(inflater, R.layout.dialog_tutorial, null, false, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<DialogTutorialBinding>inflateInternal(inflater, R.layout.dialog_tutorial, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects a view inflated from R.layout.dialog_tutorial, since the cast assumes that layout.
   */
  public static DialogTutorialBinding bind(@NonNull View view) {
    return (DialogTutorialBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_tutorial);
  }
}
