/*
 * Builds the 2x2 calendar-style countdown widget. buildRemoteView picks the moment to show and
 * lets CountdownBuilder work out the day count and the since/until label. It fills the title, day
 * and date texts, then draws a coloured title strip and a white body as two bitmaps sized to the
 * placed widget. getInstance hands out one shared holder through a weak reference. getConfig
 * describes which options the widget editor offers for this layout.
 */
package com.briverex.itime.widget.small

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Color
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
import com.briverex.itime.util.ext.formatWeekday
import com.briverex.itime.util.ext.getAnniversaryText
import com.briverex.itime.util.ext.getDetailedDateText
import com.briverex.itime.util.ext.getTargetDateTime
import com.briverex.itime.util.ext.pickDisplayMoment
import com.briverex.itime.widget.WidgetTools
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import com.briverex.itime.widget.base.WidgetSize

import java.lang.ref.WeakReference

class SmallCalendarWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    override fun getType(): WidgetType = WidgetType.T2x2

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val moment = widget.pickDisplayMoment()
        val rv = RemoteViews(context.packageName, R.layout.widget_2x2_calendar)

        // Only dayDifference and sinceUntilLabel are read from the builder below, so the size,
        // label and rounding settings matter here only insofar as they shape those two values.
        val builder = CountdownBuilder(context)
                .setMoment(moment)
                .setNumberSize(36)
                .setUnitSize(14)
                .setLabelSize(14)
                .setShowLabel(moment.getTargetDateTime().shouldShowLabel())
                .setRoundToDay(true)
                .setShortUnits(true)
        // The count passes through absoluteInt before display, so whether the moment is past or
        // future is carried only by sinceUntilLabel in the title.
        val days = builder.dayDifference

        rv.setTextViewText(R.id.tv_title, StringBuilder(moment.name).append(" ").append(builder.sinceUntilLabel))
        rv.setTextViewText(R.id.tv_days, days.absoluteInt().toString())
        // The day number uses the widget's own font size in sp, which getConfig limits to 20..100.
        rv.setTextViewTextSize(R.id.tv_days, TypedValue.COMPLEX_UNIT_SP, widget.fontSize.toFloat())

        val date = StringBuilder()
        // Anniversaries show the date without the weekday, followed by the anniversary text with
        // its unit. Other moments show the full detailed date followed by the weekday of
        // targetDate. A middle dot joins the two parts in both cases.
        if (moment.isAnniversary) {
            date.append(moment.getDetailedDateText(showWeek = false))
                    .append("·")
                    .append(moment.getAnniversaryText(withUnit = true))
        } else {
            date.append(moment.getDetailedDateText())
                    .append("·")
                    .append(moment.targetDate.formatWeekday())
        }

        rv.setTextViewText(R.id.tv_date, date)

        val radius = widget.bgCornerRadius.dpToPx().toFloat()
        // Size is looked up through AppWidgetManager by widget id, so both bitmaps follow the
        // widget's current placed dimensions.
        val size = WidgetSize.ofID(AppWidgetManager.getInstance(context), widget.id.toInt())
        // The title strip is a fixed 32 dp tall and the body gets the rest. For example, a 300 px
        // tall widget with a 64 px strip leaves 236 px for the body.
        val textHeight = 32.dpToPx()
        val top = BackgroundBitmapBuilder(size.width, textHeight)
        // The strip passes the radius first and 0 second, while the body below passes them the
        // other way round.
        top.setCornerRadius(radius, 0f)
        top.setColor(widget.bgColor)
        top.isFilled = true
        rv.setImageViewBitmap(R.id.bg_title, top.build())

        // The body is always white and keeps the builder's default fill setting, whatever colour
        // the user picked for the strip.
        val bottom = BackgroundBitmapBuilder(size.width, size.height - textHeight)
        bottom.setCornerRadius(0f, radius)
        bottom.setColor(Color.WHITE)
        rv.setImageViewBitmap(R.id.bg_bottom, bottom.build())

        // Both background images carry the same click intent, so a tap on the strip or on the body
        // behaves the same.
        WidgetTools.attachClickIntent(context, rv, widget, listOf(R.id.bg_title, R.id.bg_bottom))
        return rv
    }

    companion object {
        private var instance: WeakReference<SmallCalendarWidgetHolder>? = null

        /**
         * Returns the holder still held by the weak reference. If none is held, it creates a
         * holder with the given context and stores a fresh weak reference, so the holder can be
         * collected once nothing else uses it. A reused holder keeps the context it was first
         * built with.
         */
        fun getInstance(context: Context): SmallCalendarWidgetHolder {
            val holder = instance?.get() ?: SmallCalendarWidgetHolder(context)
            if (instance == null) {
                instance = WeakReference(holder)
            } else if (instance!!.get() == null) {
                instance = WeakReference(holder)
            }
            return holder
        }
    }

    /**
     * isXSVersion is true only below Android 12 (API 31).
     */
    override fun getConfig(): WidgetLayoutStyleConfig {
        return WidgetLayoutStyleConfig(
                previewRes = R.drawable.preview_small_widget_calendar,
                title = context.getString(R.string.calendar),
                layoutStyle = 2,
                momentSelectEnable = true,
                bgSupport = true,
                bgColorSupport = WidgetLayoutStyleConfig.BG_SUPPORT_COLOR,
                fontColorSupport = false,
                fontSizeRange = 20..100,
                isXSVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
        )
    }
}
