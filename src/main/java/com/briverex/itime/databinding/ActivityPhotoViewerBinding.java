/*
 * Gives typed access to the photo viewer layout's back button, save button and the image that
 * shows the photo. Bindings come from the inflate methods, which inflate the layout, or from bind,
 * which wraps an existing view of that layout. The three image view fields are assigned once in
 * the constructor and never change.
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

/** Typed holder for the views of R.layout.activity_photo_viewer. */
public abstract class ActivityPhotoViewerBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnBack;
  @NonNull
  public final android.widget.ImageView btnSave;
  @NonNull
  public final android.widget.ImageView imgPhoto;

  /**
   * Views arrive resolved from the subclass; the local field count goes straight to the base
   * class.
   */
  protected ActivityPhotoViewerBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView btnBack, android.widget.ImageView btnSave, android.widget.ImageView imgPhoto) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnSave = btnSave;
    this.imgPhoto = imgPhoto;
  }

  @NonNull
  public static ActivityPhotoViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller adds the returned root where it needs it.
    return ViewDataBinding.<ActivityPhotoViewerBinding>inflateInternal(inflater, R.layout.activity_photo_viewer, null, false, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityPhotoViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Lets the caller choose the parent and whether to attach the root to it.
    return ViewDataBinding.<ActivityPhotoViewerBinding>inflateInternal(inflater, R.layout.activity_photo_viewer, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityPhotoViewerBinding bind(@NonNull View view) {
    // Expects the root of the photo viewer layout, since that layout id is used for the lookup.
    return (ActivityPhotoViewerBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_photo_viewer);
  }
}
