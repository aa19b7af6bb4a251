/*
 * Gives typed access to the five views of the lock screen layout: a card stack, a wallpaper image,
 * a shimmer container, and the date and time text views. Instances come from the inflate methods,
 * which inflate the layout and build the binding, or from bind, which wraps a view already
 * inflated from that layout. The view fields are filled once in the constructor and never change
 * afterwards.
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

/** Typed holder for the views of R.layout.activity_lock_screen. */
public abstract class ActivityLockScreenBinding extends ViewDataBinding {
  @NonNull
  public final com.yuyakaido.android.cardstackview.CardStackView cardStackView;
  @NonNull
  public final android.widget.ImageView imgWallpaper;
  @NonNull
  public final com.facebook.shimmer.ShimmerFrameLayout shimmerLayout;
  @NonNull
  public final android.widget.TextView txtDate;
  @NonNull
  public final android.widget.TextView txtTime;

  /**
   * The subclass resolves the views and passes them in; the local field count goes to the base
   * class unchanged.
   */
  protected ActivityLockScreenBinding(Object _bindingComponent, View _root, int _localFieldCount, com.yuyakaido.android.cardstackview.CardStackView cardStackView, android.widget.ImageView imgWallpaper, com.facebook.shimmer.ShimmerFrameLayout shimmerLayout, android.widget.TextView txtDate, android.widget.TextView txtTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardStackView = cardStackView;
    this.imgWallpaper = imgWallpaper;
    this.shimmerLayout = shimmerLayout;
    this.txtDate = txtDate;
    this.txtTime = txtTime;
  }

  @NonNull
  public static ActivityLockScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller has to add the returned root view to a window or
    // container itself.
    return ViewDataBinding.<ActivityLockScreenBinding>inflateInternal(inflater, R.layout.activity_lock_screen, null, false, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityLockScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The caller picks the parent and whether the root is attached to it.
    return ViewDataBinding.<ActivityLockScreenBinding>inflateInternal(inflater, R.layout.activity_lock_screen, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityLockScreenBinding bind(@NonNull View view) {
    // The view is expected to be the root of the lock screen layout, since that layout id is the
    // one used to look up the binding.
    return (ActivityLockScreenBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_lock_screen);
  }
}
