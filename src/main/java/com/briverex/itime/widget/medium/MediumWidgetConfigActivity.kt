/*
 * Configuration screen for 4x2 widgets. It applies the medium defaults to a new widget and offers
 * the three medium holders as layout choices.
 */
package com.briverex.itime.widget.medium

import android.content.Context
import android.graphics.Color
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetConfigActivity

class MediumWidgetConfigActivity : WidgetConfigActivity() {

    override fun onInitWidget(widget: Widget) {
        // The base initialisation runs first, so the corner radius of 20 and the white text set
        // here override its defaults. MediumWidgetProvider.onInitWidget applies the same values.
        super.onInitWidget(widget)
        /* override attr*/
        widget.bgCornerRadius = 20
        widget.textColor = Color.WHITE
    }

    override fun buildSupportWidgets(): List<BaseWidgetHolder> {
        return getHolders(this)
    }

    override val widgetType: WidgetType get() {
        return WidgetType.T4x2
    }

    companion object {
        /**
         * MediumWidgetProvider also uses this list to pick the holder for each update. Each entry
         * comes from its holder's shared getInstance.
         */
        fun getHolders(context: Context): List<BaseWidgetHolder> {
            return arrayListOf(
                MediumRealTimeWidgetHolder.getInstance(context),
                MediumHolidayWidgetHolder.getInstance(context),
                MediumProgressWidgetHolder.getInstance(context)
            )
        }
    }
}
