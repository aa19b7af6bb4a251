/*
 * Gives the shared config screen the 2x2 type and the seven holders it offers. getHolders sits in
 * the companion so that SmallWidgetProvider can use the same list without the activity, to choose
 * a new widget's first style and to find a style's holder.
 */
package com.briverex.itime.widget.small

import android.content.Context
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetConfigActivity

/** Config screen of the 2x2 widgets. */
class SmallWidgetConfigActivity : WidgetConfigActivity() {
    override val widgetType: WidgetType get() = WidgetType.T2x2

    override fun onInitWidget(widget: Widget) {
        super.onInitWidget(widget)
        // initFontSize reads widget.layoutStyle, so it runs after the base init.
        SmallWidgetProvider.initFontSize(widget)
    }

    override fun buildSupportWidgets(): List<BaseWidgetHolder> = getHolders(this)

    companion object {
        fun getHolders(context: Context): List<BaseWidgetHolder> = listOf(
            SmallClipboardWidgetHolder.getInstance(context),
            SmallCalendarWidgetHolder.getInstance(context),
            SmallHolidayWidgetHolder.getInstance(context),
            SmallClockWidgetHolder.getInstance(context),
            SmallClockRetroWidgetHolder.getInstance(context),
            SmallClockTrumpWidgetHolder.getInstance(context),
            SmallCatMemeWidgetHolder.getInstance(context)
        )
    }
}
