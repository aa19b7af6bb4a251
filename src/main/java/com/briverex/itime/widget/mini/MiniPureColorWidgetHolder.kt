/*
 * Builds the RemoteViews for the 1x1 pure-color countdown widget. It inflates the layout and
 * applies the background and text colors. It then picks the moment to show and fills in the title,
 * the absolute day count and a before/after suffix. A companion keeps a weakly referenced shared
 * instance, so lookups reuse one holder while it is still reachable. The config object declares
 * the options for this style, including layoutStyle 1, which MiniWidgetProvider matches against
 * widget.layoutStyle to route updates here.
 */
package com.briverex.itime.widget.mini

import android.content.Context
import android.util.TypedValue
import android.widget.RemoteViews
import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.ui.BackgroundBitmapBuilder
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.absoluteInt
import com.briverex.itime.util.ext.WidgetMomentUpdater
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.setTextColors
import com.briverex.itime.widget.WidgetTools
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import java.lang.ref.WeakReference

open class MiniPureColorWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    companion object {
        /**
         * The weak reference lets the holder be collected when nothing else holds it, and
         * getInstance then builds a fresh one.
         */
        private var instance: WeakReference<MiniPureColorWidgetHolder>? = null

        fun getInstance(context: Context): MiniPureColorWidgetHolder {
            // A new holder is created and stored only when the reference is null or cleared;
            // otherwise the live instance is returned unchanged.
            val holder = instance?.get() ?: MiniPureColorWidgetHolder(context)
            if (instance == null || instance?.get() == null) {
                instance = WeakReference(holder)
            }
            return holder
        }
    }

    override fun getType() = WidgetType.T1x1

    /**
     * layoutStyle 1 is the key that provider and config code compare with widget.layoutStyle;
     * supportFontSizes declares 18..56, the values later applied as sp to the day count.
     */
    private val widgetLayoutStyleConfig: WidgetLayoutStyleConfig = WidgetLayoutStyleConfig(
        defaultPreviewImage = R.drawable.preview_widget_mini_pure,
        previewName = context.getString(R.string.pure_color),
        layoutStyle = 1,
        isBackgroundMainColor = true,
        enableTextColor = true,
        enableBackgroundColor = true,
        enableBackgroundPicker = WidgetLayoutStyleConfig.BG_ALL_SUPPROT,
        enableFontSize = true,
        momentSelectEnable = true,
        enableTextUpCase = true,
        supportFontSizes = (18..56)
    )

    override fun getConfig() = widgetLayoutStyleConfig

    override fun buildRemoteView(widget: Widget): RemoteViews {
        /* 构建布局 */
        val remoteViews = RemoteViews(context.packageName, R.layout.widget_mini_pure_color)
        /* 制作背景图 */
        WidgetMomentUpdater.applyBackground(widget, remoteViews, R.id.bg)
        /* 设置文字颜色 */
        remoteViews.setTextColors(listOf(R.id.tv_title, R.id.tv_days, R.id.tv_suffix), widget.textColor)
        // The same moment feeds both the title and the CountdownBuilder, so the name and the day
        // count always describe one event.
        val moment = WidgetMomentUpdater.pickDisplayMoment(widget)
        /* 相关文字设置 */
        val builder = CountdownBuilder(context).setMoment(moment)
        remoteViews.setTextViewText(R.id.tv_title, moment.name)

        // The sign picks the suffix while the number is shown unsigned: 5 gives "5" with
        // count_days_after, -3 gives "3" with count_days_before, and 0 also falls to
        // count_days_before.
        val days = builder.dayDifference
        remoteViews.setTextViewText(R.id.tv_days, days.absoluteInt().toString())
        val suffix = if (days > 0)
            context.getString(R.string.count_days_after)
        else
            context.getString(R.string.count_days_before)
        remoteViews.setTextViewText(R.id.tv_suffix, suffix)

        /* 设置文字大小 */
        remoteViews.setTextViewTextSize(R.id.tv_days, TypedValue.COMPLEX_UNIT_SP, widget.fontSize.toFloat())
        /* 设置跳转 */
        WidgetTools.attachClickIntent(context, remoteViews, widget, listOf(R.id.root))
        return remoteViews
    }
}
