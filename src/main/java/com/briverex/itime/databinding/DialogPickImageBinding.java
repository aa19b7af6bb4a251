/*
 * Inflates the image picker dialog without a parent. It keeps the list and the pick button, each
 * found once by id, and getRoot returns the top view.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;

/** Views of R.layout.dialog_pick_image (template pictures and the gallery button). */
public final class DialogPickImageBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final RecyclerView recyclerView;
  @NonNull public final View btnPickImage;

  private DialogPickImageBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.recyclerView = rootView.findViewById(R.id.recycler_view);
    this.btnPickImage = rootView.findViewById(R.id.btn_pick_image);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPickImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Nothing attaches the root here, so the caller must add it to a container.
    return new DialogPickImageBinding(inflater.inflate(R.layout.dialog_pick_image, null, false));
  }
}
