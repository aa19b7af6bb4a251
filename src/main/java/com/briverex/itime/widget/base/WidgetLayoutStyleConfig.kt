/*
 * The primary constructor maps its flags onto a smaller set of mutable properties that the config
 * screen reads. Each secondary constructor translates its own argument names into that
 * constructor, then sets moment or timeProgressType itself. Background support is a bit mask of
 * BG_SUPPORT_COLOR and BG_SUPPORT_IMAGE.
 */
package com.briverex.itime.widget.base

import androidx.annotation.DrawableRes
import com.briverex.itime.api.result.enums.MomentType

/**
 * One widget style: its preview, name, layout style number and which settings the config screen offers.
 * The holders describe their styles in four argument forms, one constructor each.
 */
class WidgetLayoutStyleConfig(
    @DrawableRes defaultPreviewImage: Int,
    previewName: String,
    layoutStyle: Int,
    isBackgroundMainColor: Boolean = false,
    enableTextColor: Boolean = false,
    enableBackgroundColor: Boolean = false,
    enableBackgroundPicker: Int = BG_SUPPORT_COLOR,
    enableFontSize: Boolean = false,
    momentSelectEnable: Boolean = false,
    enableTextUpCase: Boolean = false,
    enableExtra: Boolean = false,
    supportFontSizes: IntRange = 12..56,
    colorCategory: Int = enableBackgroundPicker,
    supportCornerRadius: Boolean = true,
    labelSelectEnable: Boolean = false,
    supportColorTypes: Int = colorCategory,
    canSetFollowSystem: Boolean = false,
    canSetTransparent: Boolean = false,
    pomodoroSceneSelectEnable: Boolean = false,
    momentSelectDisable: Boolean = false
) {
    @DrawableRes
    var previewImage: Int = defaultPreviewImage
    var title: String = previewName
    var layoutStyle: Int = layoutStyle
    /**
     * bgSupport comes from a default chain. supportColorTypes defaults to colorCategory, which
     * defaults to enableBackgroundPicker, so passing only enableBackgroundPicker = BG_ALL_SUPPROT
     * gives bgSupport 3.
     */
    var bgSupport: Int = supportColorTypes
    var textColor: Boolean = enableTextColor
    var fontSizeRange: IntRange = supportFontSizes
    var label: Boolean = labelSelectEnable
    /**
     * momentSelectDisable wins over momentSelectEnable. The secondary constructors assign moment
     * directly after delegating.
     */
    var moment: Boolean = momentSelectEnable && !momentSelectDisable
    var singleMoment: Boolean = true
    var timeProgressType: Boolean = false
    var pomodoroScene: Boolean = pomodoroSceneSelectEnable
    var momentType: MomentType? = null
    var premiumRequired: Boolean = false

    /**
     * The infix and binds tighter than !=, so each property tests one bit. With bgSupport 3 both
     * are true, with 1 only the colour one is, and with 0 neither is.
     */
    val isSupportBackgroundColor: Boolean get() = bgSupport and BG_SUPPORT_COLOR != 0
    val isSupportBackgroundImage: Boolean get() = bgSupport and BG_SUPPORT_IMAGE != 0

    /**
     * This form takes the mask as bgSupport. MediumProgressWidgetHolder's call with
     * BG_SUPPORT_COLOR, textColorEnable and progressTypeEnable gives bgSupport 1, textColor true,
     * timeProgressType true and moment false.
     */
    constructor(
        resId: Int, title: String, layoutStyle: Int, bgSupport: Int,
        bgRadioEnable: Boolean = false, bgColorEnable: Boolean = false, textColorEnable: Boolean = false,
        fontSizeEnable: Boolean = false, momentSelectEnable: Boolean = false, progressTypeEnable: Boolean = false,
        configFontSizeRange: IntRange = 12..56
    ) : this(resId, title, layoutStyle, enableTextColor = textColorEnable, enableBackgroundPicker = bgSupport, supportFontSizes = configFontSizeRange) {
        moment = momentSelectEnable
        timeProgressType = progressTypeEnable
    }

    /**
     * In this form the mask is bgColorSupport, which defaults to BG_NOT_SUPPORT, and the font
     * range defaults to 20..100 rather than 12..56.
     */
    constructor(
        previewRes: Int, title: String, layoutStyle: Int, momentSelectEnable: Boolean = false, bgSupport: Boolean = false,
        bgColorSupport: Int = BG_NOT_SUPPORT, fontColorSupport: Boolean = false, fontSizeRange: IntRange = 20..100,
        isXSVersion: Boolean = false, timeZoneSupport: Boolean = false, weatherSupported: Boolean = false
    ) : this(previewRes, title, layoutStyle, enableTextColor = fontColorSupport, enableBackgroundPicker = bgColorSupport, supportFontSizes = fontSizeRange) {
        moment = momentSelectEnable
    }

    /**
     * In this form the mask is backgroundLayout, and every config built this way offers the
     * time-progress type.
     */
    constructor(
        previewImage: Int, title: String, layoutStyle: Int, shadow: Boolean = false, fontSize: Boolean = false,
        backgroundLayout: Int = BG_SUPPORT_COLOR, textColor: Boolean = false, backgroundColor: Boolean = false,
        backgroundAlpha: Boolean = false, isInApp: Boolean = false
    ) : this(previewImage, title, layoutStyle, enableTextColor = textColor, enableBackgroundPicker = backgroundLayout) {
        timeProgressType = true
    }

    companion object {
        const val BG_NOT_SUPPORT = 0
        const val BG_SUPPORT_COLOR = 1
        const val BG_SUPPORT_IMAGE = 2
        const val BG_ALL_SUPPROT = BG_SUPPORT_COLOR or BG_SUPPORT_IMAGE
    }
}
