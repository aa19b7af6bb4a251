/*
 * Builds the 2x2 retro clock widget, whose time display comes wholly from the layout.
 * buildRemoteView only inflates that layout and applies the widget's background through
 * updateWidgetBackground. getInstance shares one weakly held holder, and getConfig enables time
 * zone, weather and background colour options.
 */
package com.briverex.itime.widget.small

import android.content.Context
import android.os.Build
import android.widget.RemoteViews

import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.util.ext.updateWidgetBackground
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig

import java.lang.ref.WeakReference

class SmallClockRetroWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    override fun getType(): WidgetType = WidgetType.T2x2

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.widget_2x2_clock_retro)
        // The background on R.id.bg is the only per-widget value this method applies.
        widget.updateWidgetBackground(rv, R.id.bg)
        return rv
    }

    companion object {
        private var instance: WeakReference<SmallClockRetroWidgetHolder>? = null

        /**
         * Returns the live cached holder, or makes a new one and stores a fresh weak reference to
         * it.
         */
        fun getInstance(context: Context): SmallClockRetroWidgetHolder {
            val holder = instance?.get() ?: SmallClockRetroWidgetHolder(context)
            if (instance == null) {
                instance = WeakReference(holder)
            } else if (instance!!.get() == null) {
                instance = WeakReference(holder)
            }
            return holder
        }
    }

    /**
     * Unlike the plain clock holder, this config also sets weatherSupported. isXSVersion is true
     * below Android 12.
     */
    override fun getConfig(): WidgetLayoutStyleConfig {
        return WidgetLayoutStyleConfig(
                previewRes = R.drawable.preview_small_widget_clock_retro,
                title = context.getString(R.string.retro_clock),
                layoutStyle = 5,
                timeZoneSupport = true,
                bgColorSupport = WidgetLayoutStyleConfig.BG_SUPPORT_COLOR,
                isXSVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.S,
                weatherSupported = true
        )
    }
}
