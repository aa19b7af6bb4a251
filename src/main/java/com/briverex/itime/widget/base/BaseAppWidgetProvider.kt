/*
 * The base for this app's widget providers, keeping each placed widget's stored Widget row in step
 * with the launcher. getWidget creates a row the first time an id is seen, with the subclass's
 * type and current size. onDeleted removes rows. A size change re-measures the row, saves it and
 * then calls onUpdate for that widget alone.
 */
package com.briverex.itime.widget.base

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import app.moment.WidgetRepository
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.db.DBBox
import com.briverex.itime.util.ext.updateWidgetSize

/** A provider's Widget rows are keyed by the launcher's widget id. */
abstract class BaseAppWidgetProvider : AppWidgetProvider() {

    abstract fun getWidgetType(): WidgetType

    /**
     * This runs only for a row that getWidget is creating. An override that skips super leaves
     * type and size unset.
     */
    open fun onInitWidget(widget: Widget) {
        widget.type = getWidgetType()
        widget.updateWidgetSize()
    }

    /**
     * The result is never null: a missing row is created, set up and saved before it is returned.
     */
    fun getWidget(id: Int): Widget = WidgetRepository.findById(id) ?: Widget().also {
        it.id = id.toLong()
        onInitWidget(it)
        WidgetRepository.save(it)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // The launcher ids are the row keys, so removing by them drops the matching rows. A null
        // array removes nothing.
        appWidgetIds?.forEach { DBBox.widgetBox.remove(it.toLong()) }
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // An id with no row yet is neither saved nor redrawn here.
        val widget = WidgetRepository.findById(appWidgetId) ?: return
        widget.updateWidgetSize()
        WidgetRepository.save(widget)
        // Only this widget redraws, and only after its new size has been saved.
        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
    }
}
