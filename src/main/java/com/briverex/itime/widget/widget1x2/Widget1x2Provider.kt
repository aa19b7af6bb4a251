/*
 * Routes updates for home-screen 1x2 widget instances to the holder objects that draw them. The
 * companion finds every placed instance through AppWidgetManager, using this provider's component.
 * update and partiallyUpdate pass a stored Widget to each holder from
 * Widget1x2ConfigActivity.getHolders whose config layoutStyle equals the widget's. updateAll
 * reloads each placed id from WidgetRepository. onUpdate runs the superclass work first and then
 * redraws each id the system names.
 */
package com.briverex.itime.widget.widget1x2

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.mini.MiniWidgetProvider
import app.moment.WidgetRepository

/**
 * Provider for the 1x2 widget.
 */
class Widget1x2Provider : MiniWidgetProvider() {
    companion object {
        fun getAllId(context: Context): IntArray {
            val manager = AppWidgetManager.getInstance(context)
            return manager.getAppWidgetIds(
                ComponentName(context, Widget1x2Provider::class.java),
            )
        }

        /**
         * Gives false when the id array is empty and true once at least one instance is placed.
         */
        fun existsWidget(context: Context): Boolean {
            val ids = getAllId(context)
            return ids.isNotEmpty()
        }

        fun partiallyUpdate(
            context: Context,
            widget: Widget,
        ) {
            // If no holder's layoutStyle matches, nothing is redrawn and no error is raised.
            Widget1x2ConfigActivity.getHolders(context).forEach {
                if (it.config.layoutStyle == widget.layoutStyle) {
                    it.partiallyUpdate(widget)
                }
            }
        }

        fun update(
            context: Context,
            widget: Widget,
        ) {
            Widget1x2ConfigActivity.getHolders(context).forEach {
                if (it.config.layoutStyle == widget.layoutStyle) {
                    it.update(widget)
                }
            }
        }

        fun updateAll(context: Context) {
            val allId =
                AppWidgetManager.getInstance(context).getAppWidgetIds(
                    ComponentName(context, Widget1x2Provider::class.java),
                )
            allId.forEach { id ->
                val widget =
                    WidgetRepository.findById(
                        id,
                    )
                // Ids that WidgetRepository cannot find are skipped without error.
                if (widget != null) {
                    update(context, widget)
                }
            }
        }
    }

    override fun getWidgetType(): WidgetType
        = WidgetType.T1x2

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        appWidgetIds.forEach { id ->
            val widget = getWidget(id)
            // The result of getWidget goes straight to update with no null check, unlike the
            // lookup in updateAll.
            update(context, widget)
        }
    }
}
