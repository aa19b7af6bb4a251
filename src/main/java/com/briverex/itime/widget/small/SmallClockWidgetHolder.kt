/*
 * Builds the plain 2x2 clock widget: the clock comes entirely from the layout, and buildRemoteView
 * only applies the widget's background to the bg view. getInstance shares one weakly held holder,
 * and getConfig offers time zone and background colour options.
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

class SmallClockWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    override fun getType(): WidgetType = WidgetType.T2x2

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.widget_2x2_clock)
        // The only per-widget value applied here is the background, through updateWidgetBackground
        // on R.id.bg.
        widget.updateWidgetBackground(rv, R.id.bg)
        return rv
    }

    companion object {
        private var instance: WeakReference<SmallClockWidgetHolder>? = null

        /**
         * Reuses the holder while the weak reference still yields it. Otherwise it creates and
         * caches a new one, which keeps its first context.
         */
        fun getInstance(context: Context): SmallClockWidgetHolder {
            val holder = instance?.get() ?: SmallClockWidgetHolder(context)
            if (instance == null) {
                instance = WeakReference(holder)
            } else if (instance!!.get() == null) {
                instance = WeakReference(holder)
            }
            return holder
        }
    }

    /**
     * Time zone support is on, while weather is left at the config's default. isXSVersion is true
     * below Android 12.
     */
    override fun getConfig(): WidgetLayoutStyleConfig {
        return WidgetLayoutStyleConfig(
                previewRes = R.drawable.preview_small_widget_clock,
                title = context.getString(R.string.clock),
                layoutStyle = 4,
                timeZoneSupport = true,
                bgColorSupport = WidgetLayoutStyleConfig.BG_SUPPORT_COLOR,
                isXSVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
        )
    }
}
