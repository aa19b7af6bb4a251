/*
 * App widget provider for the 1x1 widgets. Its static helpers route a stored Widget to whichever
 * holder has a config.layoutStyle equal to the widget's. update, partiallyUpdate and updateAll all
 * go through MiniWidgetConfigActivity.getHolders, so a widget whose layoutStyle matches no holder
 * is left as is. updateAll asks AppWidgetManager only for the ids bound to this provider component
 * and redraws those that have a stored record. onInitWidget sets the same defaults as
 * MiniWidgetConfigActivity.
 */
package com.briverex.itime.widget.mini

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Color
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.base.BaseAppWidgetProvider
import app.moment.WidgetRepository

open class MiniWidgetProvider : BaseAppWidgetProvider() {

    companion object {

        /**
         * The ids are scoped to this provider's ComponentName, so widgets from other providers are
         * excluded; if none are placed, the array is empty and existsWidget returns false.
         */
        fun getAllId(context: Context): IntArray {
            return AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, MiniWidgetProvider::class.java))
        }

        fun existsWidget(context: Context): Boolean {
            return getAllId(context).isNotEmpty()
        }

        fun partiallyUpdate(context: Context, widget: Widget) {
            MiniWidgetConfigActivity.getHolders(context).forEach {
                // Every holder whose layoutStyle equals the widget's receives the call; with no
                // match, nothing is updated.
                if (it.config.layoutStyle == widget.layoutStyle) {
                    it.partiallyUpdate(widget)
                }
            }
        }

        fun update(context: Context, widget: Widget) {
            MiniWidgetConfigActivity.getHolders(context).forEach {
                if (it.config.layoutStyle == widget.layoutStyle) {
                    it.update(widget)
                }
            }
        }

        /**
         * 通过AppWidgetManager获取所有的widgetId，再获取widget给holder构造remoteView
         */
        fun updateAll(context: Context) {
            //获取所有在使用的widgetId，防止其他无关widget的更新！！！
            val widgetIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, MiniWidgetProvider::class.java))
            // Ids with no stored Widget in WidgetRepository are skipped without error.
            widgetIds.forEach {
                val widget = WidgetRepository.findWidget(it)
                if (widget != null) {
                    update(context, widget)
                }
            }
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        LogUtils.d("onEnabled")
    }


    override fun onInitWidget(widget: Widget) {
        super.onInitWidget(widget)
        widget.textColor = Color.WHITE
        val colors =Utils.getApp().resources.getIntArray(R.array.time_progress_colors)
        widget.bgColor = colors.random()
        // With no earlier results the widget gets fontSize 28 and bgCornerRadius 20; otherwise
        // both values are taken from the first returned widget.
        val sameTypeWidgets = WidgetRepository.queryByType(getWidgetType(), 2)
        if (sameTypeWidgets.isEmpty()) {
            widget.fontSize = 28
            widget.bgCornerRadius = 20
        } else {
            LogUtils.d("Use previous widget config")
            widget.fontSize = sameTypeWidgets[0].fontSize
            widget.bgCornerRadius = sameTypeWidgets[0].bgCornerRadius
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // After the base handling, each id passed by the system is redrawn through the same
        // layoutStyle routing as update.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        appWidgetIds.forEach {
            val widget = getWidget(it)
            update(context, widget)
        }
    }

    /**
     * T1x1 matches the type reported by MiniPureColorWidgetHolder and the activity's widgetType,
     * which keeps the repository queries and holders aligned.
     */
    override fun getWidgetType() = WidgetType.T1x1

}
