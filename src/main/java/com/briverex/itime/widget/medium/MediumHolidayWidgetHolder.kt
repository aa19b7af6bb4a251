/*
 * Has no layout of its own. buildRemoteView hands the widget to SmallHolidayWidgetHolder's shared
 * instance, and getConfig and getType describe that view as style 1 of the 4x2 type.
 */
package com.briverex.itime.widget.medium

import android.content.Context
import android.widget.RemoteViews
import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import com.briverex.itime.widget.small.SmallHolidayWidgetHolder
import java.lang.ref.WeakReference

/** The 2x2 holiday countdown (next weekend, next legal holiday) drawn at 4x2. */
class MediumHolidayWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    override fun getType(): WidgetType = WidgetType.T4x2

    /**
     * This call matches only the primary constructor. The booleans fill isBackgroundMainColor,
     * enableTextColor and enableBackgroundColor, giving text colour on and bgSupport 3, colour and
     * picture.
     */
    override fun getConfig(): WidgetLayoutStyleConfig = WidgetLayoutStyleConfig(
        R.drawable.preview_small_widget_holiday, context.getString(R.string.holiday), 1, true, true, true,
        WidgetLayoutStyleConfig.BG_ALL_SUPPROT
    )

    override fun buildRemoteView(widget: Widget): RemoteViews =
        SmallHolidayWidgetHolder.getInstance(context).buildRemoteView(widget)

    companion object {
        private var instance: WeakReference<MediumHolidayWidgetHolder>? = null

        // A new holder is built whenever the cached one has been garbage-collected.
        fun getInstance(context: Context): MediumHolidayWidgetHolder =
            instance?.get() ?: MediumHolidayWidgetHolder(context).also { instance = WeakReference(it) }
    }
}
