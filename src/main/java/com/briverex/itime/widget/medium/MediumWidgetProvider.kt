/*
 * Receives system broadcasts for 4x2 widgets and hands each widget to the holder whose layout
 * style matches it. onUpdate looks up each id and calls update. updateAll refreshes every placed
 * instance of this provider from WidgetRepository. When a widget's options change, its id is
 * removed from RealTimeService.ids() before the base handling runs.
 */
package com.briverex.itime.widget.medium

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.blankj.utilcode.util.LogUtils
import app.moment.WidgetRepository
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.service.RealTimeService
import com.briverex.itime.widget.base.BaseAppWidgetProvider

/**
 * Implementation of App Widget functionality.
 */
class MediumWidgetProvider : BaseAppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        LogUtils.d(intent.action)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        for (id in appWidgetIds) {
            val widget = getWidget(id)
            update(context, widget)
        }
    }

    override fun onInitWidget(widget: Widget) {
        super.onInitWidget(widget)
        /* override attr*/
        widget.bgCornerRadius = 20
        widget.textColor = Color.WHITE
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // The id is dropped before the base handling runs. The real-time holder adds it back
        // whenever it next builds the full views.
        RealTimeService.ids().remove(appWidgetId.toLong())
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun getWidgetType() = WidgetType.T4x2

    companion object {
        fun update(context: Context, widget: Widget) {
            MediumWidgetConfigActivity.getHolders(context).forEach {
                // Only holders whose layoutStyle equals the widget's are updated. If none matches,
                // nothing is redrawn; if several match, each one updates.
                if (it.config.layoutStyle == widget.layoutStyle) {
                    it.update(widget)
                }
            }
        }

        fun updateAll(context: Context) {
            val allId = getAllId(context)
            for (id in allId) {
                // Ids with no stored widget are skipped without any update.
                val widget = WidgetRepository.getWidget(id)
                widget?.also {
                    update(context, it)
                }
            }
        }

        fun getAllId(context: Context): IntArray {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // This returns the ids of all placed instances of this provider. With none placed the
            // array is empty and updateAll does nothing.
            return appWidgetManager.getAppWidgetIds(
                ComponentName(
                    context,
                    MediumWidgetProvider::class.java
                )
            )
        }
    }
}
