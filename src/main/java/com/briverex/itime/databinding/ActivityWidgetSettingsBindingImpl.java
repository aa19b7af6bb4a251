/*
 * Stores the widget and style config and requests a rebind on each change. executeBindings reads
 * the stored values and applies them to the sliders and the visibility of the background and blur
 * controls.
 */
package com.briverex.itime.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.briverex.itime.bean.Widget;
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig;

/** Puts the widget's values on the sliders; the style decides which background and text-colour rows show. */
public class ActivityWidgetSettingsBindingImpl extends ActivityWidgetSettingsBinding {

  public ActivityWidgetSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  public void setWidget(@Nullable Widget widget) {
    mWidget = widget;
    // Only schedules work. The sliders change later, when executeBindings runs.
    requestRebind();
  }

  @Override
  public void setConfig(@Nullable WidgetLayoutStyleConfig config) {
    mConfig = config;
    requestRebind();
  }

  @Override
  public void invalidateAll() { requestRebind(); }

  /**
   * Reports nothing pending even right after a setter, so it cannot tell a caller whether a rebind
   * is queued.
   */
  @Override
  public boolean hasPendingBindings() { return false; }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) { return false; }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

  @Override
  protected void executeBindings() {
    // Reads the field once into a local so the null check and the uses see the same object.
    Widget widget = mWidget;
    if (widget != null) {
      sliderFontSize.setNewValue(widget.fontSize);
      sliderCornerRadius.setNewValue(widget.bgCornerRadius);
      sliderAdditionalHeight.setNewValue(widget.bgAdditionalHeight);
      sliderAdditionalWidth.setNewValue(widget.bgAdditionalWidth);
      sliderBlurRadius.setNewValue(widget.blurRadius);
    }
    WidgetLayoutStyleConfig config = mConfig;
    if (config != null) {
      // The background section shows if the style supports either a colour or an image. For
      // example, colour support alone gives VISIBLE, and support for neither gives GONE.
      int bg = config.isSupportBackgroundColor() || config.isSupportBackgroundImage() ? View.VISIBLE : View.GONE;
      layoutBackground.getRoot().setVisibility(bg);
      // Blur depends on image support only. A style with colour but no image therefore shows the
      // background section but hides this slider.
      sliderBlurRadius.setVisibility(config.isSupportBackgroundImage() ? View.VISIBLE : View.GONE);
    }
  }
}
