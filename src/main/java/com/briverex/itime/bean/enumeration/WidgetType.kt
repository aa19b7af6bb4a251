package com.briverex.itime.bean.enumeration

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/** Home-screen widget sizes in launcher cells; the stored code is the ordinal. */
enum class WidgetType(val cellWidth: Int, val cellHeight: Int) {
    T1x1(1, 1), T1x2(1, 2), T2x1(2, 1), T2x2(2, 2), T4x1(4, 1), T4x2(4, 2), T4x3(4, 3);

    /** The provider that draws this size (named, as the widget classes depend on this enum). */
    private val providerClass: String?
        get() = when (this) {
            T1x1 -> "$WIDGET.mini.MiniWidgetProvider"
            T1x2 -> "$WIDGET.widget1x2.Widget1x2Provider"
            T2x1 -> "$WIDGET.widget2x1.Widget2x1Provider"
            T2x2 -> "$WIDGET.small.SmallWidgetProvider"
            T4x2 -> "$WIDGET.medium.MediumWidgetProvider"
            T4x3 -> "$WIDGET.large.LargeWidgetProvider"
            T4x1 -> null
        }

    private val configActivityClass: String?
        get() = when (this) {
            T1x1 -> "$WIDGET.mini.MiniWidgetConfigActivity"
            T1x2 -> "$WIDGET.widget1x2.Widget1x2ConfigActivity"
            T2x1 -> "$WIDGET.widget2x1.Widget2x1ConfigActivity"
            T2x2 -> "$WIDGET.small.SmallWidgetConfigActivity"
            T4x2 -> "$WIDGET.medium.MediumWidgetConfigActivity"
            T4x1, T4x3 -> null
        }

    /** Opens this size's config screen for a placed widget; sizes without one do nothing. */
    fun startConfigActivity(context: Context, widgetId: Int, layoutStyle: Int) {
        val name = configActivityClass ?: return
        context.startActivity(Intent().setClassName(context, name)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            .putExtra("layoutStyle", layoutStyle)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Asks the launcher to place a widget of this size; once placed, MyReceiver gets
     * "ACTION_PIN_APP_WIDGET" and opens the config screen. False when the launcher can't pin.
     */
    fun requestPinWidget(context: Context, layoutStyle: Int): Boolean {
        val manager = AppWidgetManager.getInstance(context)
        val provider = providerClass ?: return false
        if (!manager.isRequestPinAppWidgetSupported) return false
        val callback = Intent().setClassName(context, "com.briverex.itime.service.MyReceiver")
            .setAction("ACTION_PIN_APP_WIDGET")
            .putExtra("widgetType", ordinal)
            .putExtra("layoutStyle", layoutStyle)
        val pendingIntent = PendingIntent.getBroadcast(context, ordinal * 100 + layoutStyle, callback,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        return manager.requestPinAppWidget(ComponentName(context, provider), null, pendingIntent)
    }

    companion object {
        private const val WIDGET = "com.briverex.itime.widget"

        fun valueOf(code: Int): WidgetType = entries[code]
    }
}
