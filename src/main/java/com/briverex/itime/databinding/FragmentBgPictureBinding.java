/*
 * Gives typed access to the background picture fragment's DetailKenBurnsView. The inflate
 * overloads and bind all pass the layout id and the default component to ViewDataBinding, which
 * builds the subclass registered for that layout. The subclass supplies the view to the protected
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

/** Typed holder for the views of R.layout.fragment_bg_picture. */
public abstract class FragmentBgPictureBinding extends ViewDataBinding {
  @NonNull
  public final com.briverex.itime.ui.moment.DetailKenBurnsView kenBurnsView;

  protected FragmentBgPictureBinding(Object _bindingComponent, View _root, int _localFieldCount, com.briverex.itime.ui.moment.DetailKenBurnsView kenBurnsView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.kenBurnsView = kenBurnsView;
  }

  @NonNull
  public static FragmentBgPictureBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the caller adds the root itself, for example as a fragment's view.
    return ViewDataBinding.<FragmentBgPictureBinding>inflateInternal(inflater, R.layout.fragment_bg_picture, null, false, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBgPictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentBgPictureBinding>inflateInternal(inflater, R.layout.fragment_bg_picture, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes the view was inflated from R.layout.fragment_bg_picture.
   */
  public static FragmentBgPictureBinding bind(@NonNull View view) {
    return (FragmentBgPictureBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_bg_picture);
  }
}
