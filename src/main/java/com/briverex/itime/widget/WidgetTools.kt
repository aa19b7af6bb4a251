package com.briverex.itime.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

object WidgetTools {

    /** Asks every widget provider of this app to redraw all its placed widgets. */
    fun updateAllWidget(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        manager.getInstalledProvidersForPackage(context.packageName, null).forEach {
            context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(it.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(it.provider)))
        }
    }
}
