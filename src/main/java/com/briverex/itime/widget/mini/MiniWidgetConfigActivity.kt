/*
 * Configuration screen for 1x1 widgets. It supplies the holders a user can choose from and seeds a
 * new widget's defaults. getHolders is also called by MiniWidgetProvider to find the holder whose
 * layoutStyle matches a stored widget.
 */
package com.briverex.itime.widget.mini

import android.content.Context
import android.graphics.Color
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetConfigActivity
import app.moment.WidgetRepository

open class MiniWidgetConfigActivity : WidgetConfigActivity() {

    companion object {
        /**
         * MiniProgressWaveWidgetHolder is constructed anew on each call, while the other three
         * come from their getInstance caches.
         */
        fun getHolders(context: Context): List<BaseWidgetHolder> = listOf(
            MiniProgressWaveWidgetHolder(context),
            MiniProgressGradientWidgetHolder.getInstance(context),
            MiniCalendarWidgetHolder.getInstance(context),
            MiniPureColorWidgetHolder.getInstance(context)
        )
    }

    override fun onInitWidget(widget: Widget) {
        // Calling super first means the values assigned below override anything the base class
        // set.
        super.onInitWidget(widget)
        widget.textColor = Color.WHITE
        val colors =resources.getIntArray(R.array.time_progress_colors)
        widget.bgColor = colors.random()
        // If queryByType returns nothing, the fixed defaults of 28 and 20 are used; otherwise the
        // font size and corner radius are copied from the first result, so a new widget matches an
        // earlier one.
        val sameTypeWidgets = WidgetRepository.queryByType(widgetType, 2)
        if (sameTypeWidgets.isEmpty()) {
            widget.fontSize = 28
            widget.bgCornerRadius = 20
        } else {
            LogUtils.d("Use previous widget config")
            widget.fontSize = sameTypeWidgets.first().fontSize
            widget.bgCornerRadius = sameTypeWidgets.first().bgCornerRadius
        }
    }

    override val widgetType get() = WidgetType.T1x1

    override fun buildSupportWidgets(): List<BaseWidgetHolder> {
        return getHolders(this)
    }
}
