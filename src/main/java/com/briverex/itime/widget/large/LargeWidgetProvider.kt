/*
 * Android app widget provider for the 4x3 widget type. It passes every refresh to the shared
 * ListWidgetHolder, which builds the views and triggers a reload of the widget's list.
 */
package com.briverex.itime.widget.large

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.widget.base.BaseAppWidgetProvider

import app.moment.WidgetRepository

class LargeWidgetProvider : BaseAppWidgetProvider() {

    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // After the base deletion handling, this passes the 4x3 type name and the current page
        // name to AnalyticsTracker.
        AnalyticsTracker.track(context, WidgetType.T4x3.name, AnalyticsTracker.getPageName())
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Each id the system asks to refresh is resolved to its Widget through the base class and
        // then rebuilt.
        appWidgetIds.forEach { id ->
            val widget = getWidget(id)
            update(context, widget)
        }
    }

    override fun getWidgetType(): WidgetType {
        return WidgetType.T4x3
    }

    companion object {
        fun update(context: Context, widget: Widget) {
            ListWidgetHolder.getInstance(context).update(widget)
        }

        fun updateAll(context: Context) {
            // This refreshes every placed instance of this provider, for example after
            // ListWidgetHolder.updateSort changes the sort mode.
            val componentName = ComponentName(context, LargeWidgetProvider::class.java)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            appWidgetIds.forEach {
                // An id with no stored Widget row is skipped, and the remaining ids are still
                // updated.
                val widget = WidgetRepository.findById(it.toLong()) ?: return@forEach
                update(context, widget)
            }
        }
    }
}
