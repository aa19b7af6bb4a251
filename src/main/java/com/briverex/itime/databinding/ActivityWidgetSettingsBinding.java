/*
 * Holds the widget settings screen's views and its two bindable inputs, a Widget and a
 * WidgetLayoutStyleConfig. The constructor finds each view by id from the root: six sliders, a
 * compose host, wallpaper and preview images, a bottom sheet with its toggle, a style view, three
 * buttons and a nested background section. Subclasses store the inputs in mWidget and mConfig
 * through setWidget and setConfig, then apply them to the views when bindings run. The getters
 * only read those fields back, so they return null until a setter has been called.
 */
package com.briverex.itime.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;
import com.briverex.itime.bean.Widget;
import com.briverex.itime.ui.SliderSettingsView;
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig;

/** Typed holder for R.layout.activity_widget_settings (the widget config screen). */
public abstract class ActivityWidgetSettingsBinding extends ViewDataBinding {
  @NonNull public final SliderSettingsView sliderFontSize;
  @NonNull public final SliderSettingsView sliderCornerRadius;
  @NonNull public final SliderSettingsView sliderAdditionalHeight;
  @NonNull public final SliderSettingsView sliderAdditionalWidth;
  @NonNull public final SliderSettingsView sliderBlurRadius;
  @NonNull public final SliderSettingsView sliderBgAlpha;
  @NonNull public final ComposeView composeView;
  @NonNull public final ImageView ivWallpaper;
  @NonNull public final View previewArea;
  @NonNull public final NestedScrollView bottomSheet;
  @NonNull public final View sheetToggle;
  @NonNull public final ImageView ivLayoutPreview;
  @NonNull public final ImageView ivWidgetPreview;
  @NonNull public final View viewStyle;
  @NonNull public final Button btnCancel;
  @NonNull public final Button btnSave;
  @NonNull public final Button btnCopyInfo;
  /**
   * Wraps the view found under R.id.layout_background. ActivityWidgetSettingsBindingImpl shows or
   * hides that section as a whole through its root.
   */
  @NonNull public final LayoutWidgetBackgroundBinding layoutBackground;
  /**
   * Stays null until setWidget is called. In ActivityWidgetSettingsBindingImpl, a null widget
   * leaves the slider values as they were.
   */
  @Nullable protected Widget mWidget;
  /**
   * Stays null until setConfig is called. In ActivityWidgetSettingsBindingImpl, a null config
   * leaves the background section's and blur slider's visibility unchanged.
   */
  @Nullable protected WidgetLayoutStyleConfig mConfig;

  protected ActivityWidgetSettingsBinding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
    sliderFontSize = root.findViewById(R.id.slider_font_size);
    sliderCornerRadius = root.findViewById(R.id.slider_corner_radius);
    sliderAdditionalHeight = root.findViewById(R.id.slider_additional_height);
    sliderAdditionalWidth = root.findViewById(R.id.slider_additional_width);
    sliderBlurRadius = root.findViewById(R.id.slider_blur_radius);
    sliderBgAlpha = root.findViewById(R.id.slider_bg_alpha);
    composeView = root.findViewById(R.id.compose_view);
    ivWallpaper = root.findViewById(R.id.iv_wallpaper);
    previewArea = root.findViewById(R.id.preview_area);
    bottomSheet = root.findViewById(R.id.bottom_sheet);
    sheetToggle = root.findViewById(R.id.sheet_toggle);
    ivLayoutPreview = root.findViewById(R.id.iv_layout_preview);
    ivWidgetPreview = root.findViewById(R.id.iv_widget_preview);
    viewStyle = root.findViewById(R.id.view_style);
    btnCancel = root.findViewById(R.id.btn_cancel);
    btnSave = root.findViewById(R.id.btn_save);
    btnCopyInfo = root.findViewById(R.id.btn_copy_info);
    // The nested section gets its own binding, built from the root view found under that id rather
    // than from the whole screen.
    layoutBackground = new LayoutWidgetBackgroundBinding(root.findViewById(R.id.layout_background));
  }

  /**
   * Abstract so the subclass both stores the value and decides when the views pick it up.
   */
  public abstract void setWidget(@Nullable Widget widget);

  @Nullable
  public Widget getWidget() { return mWidget; }

  public abstract void setConfig(@Nullable WidgetLayoutStyleConfig config);

  @Nullable
  public WidgetLayoutStyleConfig getConfig() { return mConfig; }
}
