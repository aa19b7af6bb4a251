/*
 * Plain holder for the widget background row. It finds the preview image, the picker button and
 * three colour views by id. setImageSwatch stores the swatch and tints the three views, so the
 * colours shown follow the most recent call.
 */
package com.briverex.itime.databinding;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briverex.itime.R;
import com.briverex.itime.bean.ImageSwatch;

/** The included background row: the current background, its picker button and three text colours taken from the picture's swatch. */
public class LayoutWidgetBackgroundBinding {
  @NonNull private final View root;
  @NonNull public final ImageView ivBackground;
  @NonNull public final View btnBackground;
  @NonNull public final View textColorFirst;
  @NonNull public final View textColorSecond;
  @NonNull public final View textColorThird;
  /**
   * Null until setImageSwatch is called, and null again after it is called with null.
   */
  @Nullable private ImageSwatch imageSwatch;

  public LayoutWidgetBackgroundBinding(@NonNull View root) {
    this.root = root;
    ivBackground = root.findViewById(R.id.iv_background);
    btnBackground = root.findViewById(R.id.btn_background);
    textColorFirst = root.findViewById(R.id.text_color_first);
    textColorSecond = root.findViewById(R.id.text_color_second);
    textColorThird = root.findViewById(R.id.text_color_third);
  }

  @NonNull
  public View getRoot() { return root; }

  @Nullable
  public ImageSwatch getImageSwatch() { return imageSwatch; }

  /** Without a swatch the three choices are white, black and grey. */
  public void setImageSwatch(@Nullable ImageSwatch swatch) {
    imageSwatch = swatch;
    // Order matters: the first view takes the primary text colour, the second the secondary text
    // colour and the third the swatch's background colour.
    int[] colors = swatch == null ? new int[]{Color.WHITE, Color.BLACK, Color.GRAY}
        : new int[]{swatch.primaryTextColor, swatch.secondaryTextColor, swatch.backgroundColor};
    // ColorStateList.valueOf gives a single colour for every state, so the tint does not change on
    // press or focus.
    textColorFirst.setBackgroundTintList(ColorStateList.valueOf(colors[0]));
    textColorSecond.setBackgroundTintList(ColorStateList.valueOf(colors[1]));
    textColorThird.setBackgroundTintList(ColorStateList.valueOf(colors[2]));
  }
}
