/*
 * Wraps MiniProgressGradientWidgetHolder for the 4x2 type. getConfig offers a colour background,
 * text colour and the progress-type choice, and buildRemoteView reuses the mini holder's view
 * unchanged.
 */
package com.briverex.itime.widget.medium

import android.content.Context
import android.widget.RemoteViews
import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import com.briverex.itime.widget.mini.MiniProgressGradientWidgetHolder
import java.lang.ref.WeakReference

/** The mini time-progress card (gradient fill and percentage) drawn at 4x2; style 3, which migrated 4x2 widgets get. */
class MediumProgressWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    override fun getType(): WidgetType = WidgetType.T4x2

    /**
     * The named textColorEnable and progressTypeEnable exist only in the constructor that takes
     * the mask as an Int, so that constructor is chosen. It sets timeProgressType and leaves
     * moment false.
     */
    override fun getConfig(): WidgetLayoutStyleConfig = WidgetLayoutStyleConfig(
        R.drawable.preview_widget_mini_progress, context.getString(R.string.time_progress), 3,
        WidgetLayoutStyleConfig.BG_SUPPORT_COLOR, textColorEnable = true, progressTypeEnable = true
    )

    override fun buildRemoteView(widget: Widget): RemoteViews =
        MiniProgressGradientWidgetHolder.getInstance(context).buildRemoteView(widget)

    companion object {
        private var instance: WeakReference<MediumProgressWidgetHolder>? = null

        fun getInstance(context: Context): MediumProgressWidgetHolder =
            instance?.get() ?: MediumProgressWidgetHolder(context).also { instance = WeakReference(it) }
    }
}
