/*
 * Gives typed access to the single RecyclerView of fragment_media and offers factories that
 * inflate the layout or wrap an already inflated view through the default binding component. The
 * layout has no variable, so only the view field is exposed.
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

/** Typed holder for the views of R.layout.fragment_media. */
public abstract class FragmentMediaBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks;
   * FragmentMediaBindingImpl passes 0.
   */
  protected FragmentMediaBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentMediaBinding>inflateInternal(inflater, R.layout.fragment_media, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With a null root and attachToRoot false, this does the same as the one-argument overload.
   */
  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentMediaBinding>inflateInternal(inflater, R.layout.fragment_media, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects a view inflated from fragment_media; the layout id picks the binding class.
   */
  public static FragmentMediaBinding bind(@NonNull View view) {
    return (FragmentMediaBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_media);
  }
}
