/*
 * WidgetSize holds a widget's size in pixels and can be passed through a Parcel. The companion
 * factories build it from the manager's options for a widget id, from an options Bundle, or from a
 * stored Widget. Each of them ends in getMaxWidth and getMaxHeight. These read the dp values the
 * host reported, convert them to px and keep the larger of each max/min pair.
 */
package com.briverex.itime.widget.base

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.briverex.itime.bean.Widget
import com.briverex.itime.util.DisplayUtils
import com.briverex.itime.util.ext.dpToPx

data class WidgetSize constructor(val width: Int, val height: Int) : Parcelable {
    fun ratio(): Float {
        // Returns 0 when height is zero, so it never divides by zero; for example, 300 by 150
        // gives 2.0.
        return if (height == 0) 0f else (width.toFloat()) / height
    }

    /**
     * Reads width and then height, the same order writeToParcel writes them; changing one order
     * without the other swaps the two dimensions.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WidgetSize> {
        /**
         * Reads the options the host currently holds for this id; with no provider info, any
         * missing key falls back to a default derived from 1 px.
         */
        fun ofID(widgetManager: AppWidgetManager, id: Int): WidgetSize {
            val option = widgetManager.getAppWidgetOptions(id)
            val w = getMaxWidth(option)
            val h = getMaxHeight(option)
            return WidgetSize(w, h)
        }

        /**
         * With info, a missing option key falls back to the provider's declared minimum size
         * converted from px to dp.
         */
        fun ofBundle(options: Bundle, info: AppWidgetProviderInfo? = null): WidgetSize {
            val w = getMaxWidth(options, info)
            val h = getMaxHeight(options, info)
            return WidgetSize(w, h)
        }

        /**
         * Gives the same result as the other overload with null info.
         */
        fun ofBundle(options: Bundle): WidgetSize {
            val w = getMaxWidth(options)
            val h = getMaxHeight(options)
            return WidgetSize(w, h)
        }

        fun ofWidget(widget: Widget): WidgetSize {
            val w: Int
            val h: Int
            // 宽或高小于10时改从系统的小组件选项读取
            if (widget.width < 10 || widget.height < 10) {
                val option = AppWidgetManager.getInstance(Utils.getApp())
                    .getAppWidgetOptions(widget.id.toInt())
                w = getMaxWidth(option)
                h = getMaxHeight(option)
            }else{
                w = widget.width
                h = widget.height
            }
            return WidgetSize(w,h)
        }

        // 取较大值
        private fun getMaxWidth(bundle: Bundle, info: AppWidgetProviderInfo? = null): Int {
            // Without provider info the fallback starts from 1 px, which pxToDp then truncates to
            // a whole dp value.
            val minWidth = info?.minWidth ?: 1
            val maxWidthDp = DisplayUtils.pxToDp(
                minWidth.toFloat()
            ).toInt()
            // Option values are in dp, and dpToPx turns the result into px.
            val maxWidth: Int = bundle.getInt(
                AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH,
                maxWidthDp
            ).dpToPx()
            val minWidthDp = DisplayUtils.pxToDp(
                minWidth.toFloat()
            ).toInt()
            val optionMinWidth: Int = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidthDp)
                .dpToPx()
            LogUtils.d("maxWidth:$maxWidth,minWidth:$optionMinWidth")
            // For example, a max width of 320 dp and a min width of 250 dp return 320 dp in px.
            return Math.max(maxWidth, optionMinWidth)
        }

        // 取较大值
        private fun getMaxHeight(bundle: Bundle, info: AppWidgetProviderInfo? = null): Int {
            val minHeight = info?.minHeight ?: 1
            val maxHeight: Int = bundle.getInt(
                AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT,
                DisplayUtils.pxToDp(
                    minHeight.toFloat()
                ).toInt()
            ).dpToPx()
            val minHeightDp = DisplayUtils.pxToDp(
                minHeight.toFloat()
            ).toInt()
            val optionMinHeight = 
                bundle.getInt(
                    AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeightDp
                ).dpToPx()
            LogUtils.d("maxHeight:$maxHeight,minHeight:$optionMinHeight")
            // Same rule as the width: a max height of 180 dp and a min height of 240 dp return 240
            // dp in px.
            return Math.max(maxHeight, optionMinHeight)
        }

        // 取较小值
        private fun getMinWidth(bundle: Bundle, info: AppWidgetProviderInfo? = null): Int {
            val minWidth = info?.minWidth ?: 1
            val maxWidthDp = DisplayUtils.pxToDp(
                minWidth.toFloat()
            ).toInt()
            val maxWidth: Int =
                bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, maxWidthDp)
                    .dpToPx()
            val minWidthDp = DisplayUtils.pxToDp(
                minWidth.toFloat()
            ).toInt()
            val optionMinWidth: Int =
                bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidthDp)
                    .dpToPx()
            // Mirrors getMaxWidth but keeps the smaller converted value.
            return Math.min(maxWidth, optionMinWidth)
        }

        // 取较小值
        private fun getMinHeight(bundle: Bundle, info: AppWidgetProviderInfo? = null): Int {
            val minHeight = info?.minHeight ?: 1
            val maxHeight: Int =
                bundle.getInt(
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, DisplayUtils.pxToDp(
                        minHeight.toFloat()
                    ).toInt()
                ).dpToPx()
            val optionMinHeight: Int =
                bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, DisplayUtils.pxToDp(
                        minHeight.toFloat()
                    ).toInt())
                    .dpToPx()
            // Keeps the smaller of the two converted heights.
            return Math.min(maxHeight, optionMinHeight)
        }

        /**
         * Delegates to the Parcel constructor, so the read order stays defined in one place.
         */
        override fun createFromParcel(parcel: Parcel): WidgetSize {
            return WidgetSize(parcel)
        }

        override fun newArray(size: Int): Array<WidgetSize?> {
            return arrayOfNulls(size)
        }
    }

}
