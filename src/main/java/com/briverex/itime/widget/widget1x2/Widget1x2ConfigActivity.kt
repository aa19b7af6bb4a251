/*
 * Reuses the mini config screen with the 1x2 type and only two mini holders, calendar first.
 * getHolders lives in the companion so that code without the activity can list the same holders.
 */
package com.briverex.itime.widget.widget1x2

import android.content.Context
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.mini.MiniCalendarWidgetHolder
import com.briverex.itime.widget.mini.MiniPureColorWidgetHolder
import com.briverex.itime.widget.mini.MiniWidgetConfigActivity

/** Config screen of the 1x2 widget, which draws the mini moment styles stretched to 1x2. */
class Widget1x2ConfigActivity : MiniWidgetConfigActivity() {
    override val widgetType: WidgetType get() = WidgetType.T1x2

    override fun buildSupportWidgets(): List<BaseWidgetHolder> = getHolders(this)

    companion object {
        fun getHolders(context: Context): List<BaseWidgetHolder> = listOf(
            MiniCalendarWidgetHolder.getInstance(context),
            MiniPureColorWidgetHolder.getInstance(context)
        )
    }
}
