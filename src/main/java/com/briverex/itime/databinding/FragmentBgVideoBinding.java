/*
 * Gives typed access to the background video fragment's PlayerView. Both inflate overloads and
 * bind pass R.layout.fragment_bg_video and the default component to ViewDataBinding, which creates
 * the matching subclass. That subclass hands the found player view to the protected constructor.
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

/** Typed holder for the views of R.layout.fragment_bg_video. */
public abstract class FragmentBgVideoBinding extends ViewDataBinding {
  @NonNull
  public final com.google.android.exoplayer2.ui.PlayerView playerView;

  protected FragmentBgVideoBinding(Object _bindingComponent, View _root, int _localFieldCount, com.google.android.exoplayer2.ui.PlayerView playerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playerView = playerView;
  }

  @NonNull
  public static FragmentBgVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must place the returned root.
    return ViewDataBinding.<FragmentBgVideoBinding>inflateInternal(inflater, R.layout.fragment_bg_video, null, false, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBgVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentBgVideoBinding>inflateInternal(inflater, R.layout.fragment_bg_video, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes the given view was inflated from R.layout.fragment_bg_video.
   */
  public static FragmentBgVideoBinding bind(@NonNull View view) {
    return (FragmentBgVideoBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_bg_video);
  }
}
