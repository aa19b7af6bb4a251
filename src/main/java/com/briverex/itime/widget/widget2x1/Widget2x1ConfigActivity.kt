/*
 * Configures 2x1 widgets with MiniWidgetConfigActivity, which is given the T2x1 type and the
 * holders returned by getHolders. getHolders collects the shared wave, gradient, pure-color and
 * dashboard holders.
 */
package com.briverex.itime.widget.widget2x1

import android.content.Context
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.mini.MiniWidgetConfigActivity

class Widget2x1ConfigActivity : MiniWidgetConfigActivity() {
    override val widgetType: WidgetType
        get() = WidgetType.T2x1

    override fun buildSupportWidgets(): List<BaseWidgetHolder> = getHolders(this)

    companion object {
        // Each entry comes from getInstance, so repeated calls return the same holder objects
        // while they stay reachable.
        fun getHolders(context: Context): List<BaseWidgetHolder> =
            listOf(
                ProgressWave2x1WidgetHolder.getInstance(context),
                ProgressGradient2x1WidgetHolder.getInstance(context),
                PureColor2x1WidgetHolder.getInstance(context),
                ProgressDashboard2x1WidgetHolder.getInstance(context),
            )
    }
}
