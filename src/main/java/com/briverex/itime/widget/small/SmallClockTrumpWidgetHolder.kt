/*
 * Builds the 2x2 clock trump widget: a fixed layout whose tap starts AppService as a foreground
 * service with the ACTION_TOAST_TIME action. getInstance shares one weakly held holder, and
 * getConfig turns off the time zone, background colour and weather options.
 */
package com.briverex.itime.widget.small

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.service.AppService
import com.briverex.itime.util.PendingIntentFlags
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig

import java.lang.ref.WeakReference

class SmallClockTrumpWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    override fun getType(): WidgetType = WidgetType.T2x2

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.widget_2x2_clock_trump)
        // The action string is what AppService receives for this tap, so it must match the name
        // the service checks.
        val toastIntent = Intent(context, AppService::class.java)
        toastIntent.action = "ACTION_TOAST_TIME"
        // Using the widget id as the request code gives each placed widget its own PendingIntent,
        // because intents that differ only in request code are kept apart. getForegroundService
        // requires API 26 or later.
        rv.setOnClickPendingIntent(android.R.id.background, PendingIntent
                .getForegroundService(context, widget.id.toInt(), toastIntent, PendingIntentFlags.flags()))
        return rv
    }

    companion object {
        private var instance: WeakReference<SmallClockTrumpWidgetHolder>? = null

        /**
         * Returns the live cached holder, or creates one and refreshes the weak reference. A
         * reused holder keeps its first context.
         */
        fun getInstance(context: Context): SmallClockTrumpWidgetHolder {
            val holder = instance?.get() ?: SmallClockTrumpWidgetHolder(context)
            if (instance == null) {
                instance = WeakReference(holder)
            } else if (instance!!.get() == null) {
                instance = WeakReference(holder)
            }
            return holder
        }
    }

    override fun getConfig(): WidgetLayoutStyleConfig {
        // isXSVersion is fixed to false here, whereas the other small holders shown derive it from
        // SDK_INT.
        return WidgetLayoutStyleConfig(
                previewRes = R.drawable.preview_small_widget_clock_trump,
                title = context.getString(R.string.clock_trump),
                layoutStyle = 7,
                timeZoneSupport = false,
                bgColorSupport = WidgetLayoutStyleConfig.BG_NOT_SUPPORT,
                isXSVersion = false,
                weatherSupported = false
        )
    }
}
