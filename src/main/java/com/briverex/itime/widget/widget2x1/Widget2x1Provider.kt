package com.briverex.itime.widget.widget2x1

import android.appwidget.AppWidgetManager
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.base.BaseAppWidgetProvider

/** The 2x1 widgets: each id is drawn by the holder of its layout style. */
class Widget2x1Provider : BaseAppWidgetProvider() {

    override fun getWidgetType() = WidgetType.T2x1

    /** A new widget starts with the first style until its config screen picks another. */
    override fun onInitWidget(widget: Widget) {
        super.onInitWidget(widget)
        widget.layoutStyle = Widget2x1ConfigActivity.getHolders(Utils.getApp()).first().config.layoutStyle
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        appWidgetIds.forEach { update(context, getWidget(it)) }
    }

    companion object {
        fun update(context: Context, widget: Widget) {
            Widget2x1ConfigActivity.getHolders(context).filter { it.config.layoutStyle == widget.layoutStyle }
                .forEach { it.update(widget) }
        }
    }
}
