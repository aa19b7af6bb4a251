/*
 * Builds and refreshes a 4x2 home-screen widget that shows a live countdown to a moment.
 * buildRemoteView produces the full layout: title, date, text colour, background and click target.
 * It also adds the widget id to RealTimeService.ids(). update applies those views through the base
 * class and then calls updateText. updateText recomputes the remaining time and sends only the
 * countdown rows and the title row as a partial update. Callers share one holder through a weakly
 * held companion instance, for example through the config activity's holder list.
 */
package com.briverex.itime.widget.medium

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.service.RealTimeService
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.absoluteInt
import com.briverex.itime.util.ext.getFullDateText
import com.briverex.itime.util.ext.updateWidgetBackground
import com.briverex.itime.util.ext.pickDisplayMoment
import com.briverex.itime.util.ext.setTextColors
import com.briverex.itime.widget.WidgetTools
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import com.briverex.itime.widget.base.WidgetSize
import java.lang.ref.WeakReference

class MediumRealTimeWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val moment = widget.pickDisplayMoment()
        val widgetId = widget.id.toInt()
        val views = RemoteViews(context.packageName, R.layout.widget_4x2_real_time)
        val dateStr = moment.getFullDateText()
        views.setTextViewText(R.id.tv_title, moment.name)
        views.setTextViewText(R.id.tv_date, dateStr)
        views.setViewVisibility(R.id.tv_title, View.VISIBLE)
        views.setViewVisibility(R.id.linear_title, View.VISIBLE)
        // One colour, widget.textColor, is applied to every number and unit label so that the
        // whole countdown reads as a single block.
        views.setTextColors(
            arrayListOf(
                R.id.tv_title,
                R.id.tv_date,
                R.id.tv_year,
                R.id.tv_month,
                R.id.tv_week,
                R.id.tv_days,
                R.id.tv_hours,
                R.id.tv_minutes,
                R.id.tv_secs,
                R.id.unit_year,
                R.id.unit_month,
                R.id.unit_week,
                R.id.unit_days,
                R.id.unit_hours,
                R.id.unit_minute,
                R.id.unit_second
            ), widget.textColor
        )
        // setBackgroundColor is called by name on each remote divider view, so both divider lines
        // take the text colour rather than a colour of their own.
        views.setInt(
            R.id.tv_line_1, "setBackgroundColor",
            widget.textColor
        )
        views.setInt(
            R.id.tv_line_2, "setBackgroundColor",
            widget.textColor
        )
        widget.updateWidgetBackground(views, R.id.img_moment)
        WidgetTools.attachClickIntent(context, views, widget, listOf(R.id.img_moment))
        // The id is added on every full build. MediumWidgetProvider removes it again when the
        // widget's options change, so the next build adds it back.
        RealTimeService.ids().add(widgetId.toLong())
        return views
    }

    // The countdown figures go out as a partial update after the full views are applied.
    override fun update(widget: Widget) {
        // partiallyUpdateAppWidget changes only the views it names on top of what is already
        // shown, so the full views have to be in place before the countdown values are merged in.
        super.update(widget)
        updateText(context, manager, widget)
    }

    override fun getConfig(): WidgetLayoutStyleConfig {
        // Two of the flags are true only below Android 12 (API 31, VERSION_CODES.S), so this
        // layout's options differ by platform version.
        return WidgetLayoutStyleConfig(
            R.drawable.preview_widget_medium_realtime,
            context.getString(R.string.realtime),
            0,
            true,
            false,
            true,
            WidgetLayoutStyleConfig.BG_ALL_SUPPROT,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S,
            true,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S,
            true
        )
    }

    override fun getType(): WidgetType {
        return WidgetType.T4x2
    }

    fun updateText(context: Context, appWidgetManager: AppWidgetManager, widget: Widget) {
        val moment = widget.pickDisplayMoment()
        val widgetId = widget.id.toInt()
        // This fresh RemoteViews carries only the changes set below. The partial update leaves the
        // background and click intent from buildRemoteView untouched.
        val views = RemoteViews(context.packageName, R.layout.widget_4x2_real_time)
        val builder = CountdownBuilder(context).setMoment(moment)
        builder.updateCountdown()
        // The size is read per widget id on each call, so resizing takes effect at the next text
        // update without a rebuild.
        val size = WidgetSize.ofID(appWidgetManager, widgetId)
        // Wide widgets hide the title row
        if (size.ratio() <= 3.8) {
            // A ratio of exactly 3.8 still shows the title; 3.5 shows it and 4.0 hides it.
            val dateStr = moment.getFullDateText()
            views.setTextViewText(R.id.tv_title, moment.name)
            views.setTextViewText(R.id.tv_date, dateStr)
            views.setViewVisibility(R.id.tv_title, View.VISIBLE)
            views.setViewVisibility(R.id.linear_title, View.VISIBLE)
        } else {
            views.setViewVisibility(R.id.tv_title, View.GONE)
            views.setViewVisibility(R.id.linear_title, View.GONE)
        }
        // Each unit row is hidden when its value is zero and shown otherwise, with the value
        // passed through absoluteInt. For example, 2 months, 3 days and 0 of every other unit
        // shows only the months and days rows. If every unit is zero, all seven rows are hidden.
        val remaining = builder.getRemaining()

        if (remaining.years == 0) {
            views.setViewVisibility(R.id.linear_countdown_years, View.GONE)
        } else {
            views.setViewVisibility(R.id.linear_countdown_years, View.VISIBLE)
            views.setTextViewText(R.id.tv_year, remaining.years.absoluteInt().toString())
        }
        if (remaining.months == 0) {
            views.setViewVisibility(R.id.linear_countdown_months, View.GONE)
        } else {
            views.setViewVisibility(R.id.linear_countdown_months, View.VISIBLE)
            views.setTextViewText(R.id.tv_month, remaining.months.absoluteInt().toString())
        }

        if (remaining.weeks == 0) {
            views.setViewVisibility(R.id.linear_countdown_weeks, View.GONE)
        } else {
            views.setViewVisibility(R.id.linear_countdown_weeks, View.VISIBLE)
            views.setTextViewText(R.id.tv_week, remaining.weeks.absoluteInt().toString())
        }
        if (remaining.days == 0) {
            views.setViewVisibility(R.id.linear_countdown_days, View.GONE)
        } else {
            views.setViewVisibility(R.id.linear_countdown_days, View.VISIBLE)
            views.setTextViewText(R.id.tv_days, remaining.days.absoluteInt().toString())
        }
        if (remaining.hours == 0) {
            views.setViewVisibility(R.id.linear_countdown_hours, View.GONE)
        } else {
            views.setViewVisibility(R.id.linear_countdown_hours, View.VISIBLE)
            views.setTextViewText(R.id.tv_hours, remaining.hours.absoluteInt().toString())
        }
        if (remaining.minutes == 0) {
            views.setViewVisibility(R.id.linear_countdown_minutes, View.GONE)
        } else {
            views.setViewVisibility(R.id.linear_countdown_minutes, View.VISIBLE)
            views.setTextViewText(R.id.tv_minutes, remaining.minutes.absoluteInt().toString())
        }
        if (remaining.seconds == 0) {
            views.setViewVisibility(R.id.linear_countdown_seconds, View.GONE)
        } else {
            views.setViewVisibility(R.id.linear_countdown_seconds, View.VISIBLE)
            views.setTextViewText(R.id.tv_secs, remaining.seconds.absoluteInt().toString())
        }
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views)
    }

    companion object {
        private var instance: WeakReference<MediumRealTimeWidgetHolder>? = null

        /**
         * A live cached holder is returned as is; otherwise a new one is created and cached. While
         * the holder stays referenced, later calls ignore their context argument and keep using
         * the context from the first creation.
         */
        fun getInstance(context: Context): MediumRealTimeWidgetHolder {
            val holder = instance?.get() ?: MediumRealTimeWidgetHolder(context)
            if (instance == null) {
                instance = WeakReference(holder)
            } else if (instance!!.get() == null) {
                instance = WeakReference(holder)
            }
            return holder
        }
    }
}
