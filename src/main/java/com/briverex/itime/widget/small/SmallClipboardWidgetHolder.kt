/*
 * Builds the 2x2 clipboard-style countdown widget: the moment's name, the since/until label, the
 * day count and a day unit go into separate text views. These sit over one rounded background
 * bitmap in the user's colour. CountdownBuilder supplies the label and the day difference, and the
 * size is taken from the Widget rather than looked up through AppWidgetManager. getInstance shares
 * one weakly held holder, and getConfig lists the editor options, including a 20..100 font size
 * range.
 */
package com.briverex.itime.widget.small

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.widget.RemoteViews

import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.ui.BackgroundBitmapBuilder
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.absoluteInt
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.getTargetDateTime
import com.briverex.itime.util.ext.pickDisplayMoment
import com.briverex.itime.widget.WidgetTools
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import com.briverex.itime.widget.base.WidgetSize

import java.lang.ref.WeakReference

class SmallClipboardWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    override fun getType(): WidgetType = WidgetType.T2x2

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.widget_2x2_clipboard)

        val moment = widget.pickDisplayMoment()
        val builder = CountdownBuilder(context)
                .setMoment(moment)
                .setNumberSize(36)
                .setUnitSize(14)
                .setLabelSize(14)
                .setShowLabel(moment.getTargetDateTime().shouldShowLabel())
                .setRoundToDay(true)
                .setShortUnits(true)

        // Name, label, number and unit go into four separate views. The unit always comes from
        // R.string.count_unit_day, whatever the count is.
        rv.setTextViewText(R.id.tv_title, moment.name)
        rv.setTextViewText(R.id.tv_prefix, builder.sinceUntilLabel)
        // absoluteInt is applied before display, so past and future moments differ only through
        // the prefix label.
        rv.setTextViewText(R.id.tv_days, builder.dayDifference.absoluteInt().toString())
        rv.setTextViewTextSize(R.id.tv_days, TypedValue.COMPLEX_UNIT_SP, widget.fontSize.toFloat())
        rv.setTextViewText(R.id.tv_suffix, context.getString(R.string.count_unit_day))

        // A single bitmap covers the whole widget, with the corner radius converted from dp to px.
        val size = WidgetSize.ofWidget(widget)
        val bg = BackgroundBitmapBuilder(size.width, size.height)
        bg.setCornerRadius(widget.bgCornerRadius.dpToPx())
        bg.setColor(widget.bgColor)
        // build() can yield null. In that case no image is set and the view keeps what it had.
        bg.build()?.let { rv.setImageViewBitmap(R.id.background, it) }

        // The click intent is attached to the background view alone.
        WidgetTools.attachClickIntent(context, rv, widget, listOf(R.id.background))
        return rv
    }

    companion object {
        private var instance: WeakReference<SmallClipboardWidgetHolder>? = null

        /**
         * Reuses the live cached holder, or creates one and stores a fresh weak reference. A
         * reused holder keeps the context it was built with.
         */
        fun getInstance(context: Context): SmallClipboardWidgetHolder {
            val holder = instance?.get() ?: SmallClipboardWidgetHolder(context)
            if (instance == null) {
                instance = WeakReference(holder)
            } else if (instance!!.get() == null) {
                instance = WeakReference(holder)
            }
            return holder
        }
    }

    override fun getConfig(): WidgetLayoutStyleConfig {
        return WidgetLayoutStyleConfig(
                previewRes = R.drawable.preview_small_widget_clipboard,
                title = context.getString(R.string.clipboard),
                layoutStyle = 1,
                momentSelectEnable = true,
                bgSupport = true,
                bgColorSupport = WidgetLayoutStyleConfig.BG_SUPPORT_COLOR,
                fontColorSupport = false,
                fontSizeRange = 20..100,
                isXSVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
        )
    }
}
