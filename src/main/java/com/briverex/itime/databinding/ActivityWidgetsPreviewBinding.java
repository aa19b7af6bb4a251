/*
 * Keeps the preview screen's back button, link button and wallpaper image, each looked up once by
 * id from the root in the constructor.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Typed holder for R.layout.activity_widgets_preview (the widgets shown on a wallpaper). */
public abstract class ActivityWidgetsPreviewBinding extends ViewDataBinding {
  @NonNull public final View backButton;
  @NonNull public final View linkButton;
  @NonNull public final ImageView wallpaperImage;

  /**
   * localFieldCount comes from the subclass. ActivityWidgetsPreviewBindingImpl passes 0.
   */
  protected ActivityWidgetsPreviewBinding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
    backButton = root.findViewById(R.id.back_button);
    linkButton = root.findViewById(R.id.link_button);
    wallpaperImage = root.findViewById(R.id.wallpaper_image);
  }
}
