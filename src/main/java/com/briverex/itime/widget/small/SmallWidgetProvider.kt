package com.briverex.itime.widget.small

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import app.moment.WidgetRepository
import com.blankj.utilcode.util.Utils
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.base.BaseAppWidgetProvider

/** The 2x2 widgets: each id is drawn by the holder of its layout style. */
class SmallWidgetProvider : BaseAppWidgetProvider() {

    override fun getWidgetType() = WidgetType.T2x2

    /** A new widget starts with the first style until its config screen picks another. */
    override fun onInitWidget(widget: Widget) {
        super.onInitWidget(widget)
        widget.layoutStyle = SmallWidgetConfigActivity.getHolders(Utils.getApp()).first().config.layoutStyle
        initFontSize(widget)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        appWidgetIds.forEach { update(context, getWidget(it)) }
    }

    companion object {
        /** As the 1x1: the font size of a placed widget of its style, or 28 (in every 2x2 style's range) where it has none. */
        fun initFontSize(widget: Widget) {
            widget.fontSize = WidgetRepository.queryByType(WidgetType.T2x2, widget.layoutStyle).firstOrNull()?.fontSize?.takeIf { it > 0 } ?: 28
        }

        fun update(context: Context, widget: Widget) {
            SmallWidgetConfigActivity.getHolders(context).filter { it.config.layoutStyle == widget.layoutStyle }
                .forEach { it.update(widget) }
        }

        fun getAllId(context: Context): IntArray = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, SmallWidgetProvider::class.java))
    }
}
