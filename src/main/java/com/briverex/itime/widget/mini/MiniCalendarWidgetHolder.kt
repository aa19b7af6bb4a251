/*
 * Builds the 1x1 calendar widget: a top strip in the widget's background color and a white lower
 * panel, each drawn as its own bitmap, with the chosen moment's name, a day count and a
 * before/after suffix laid over them. getInstance shares one holder that is held only weakly, so a
 * new one is made after the old one is collected. getConfig returns the fixed set of editor
 * options for this style. buildRemoteView does all of the rendering in one pass and finally
 * attaches the common click handling to the root view.
 */
package com.briverex.itime.widget.mini

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.widget.RemoteViews
import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.ui.BackgroundBitmapBuilder
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.absoluteInt
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.pickDisplayMoment
import com.briverex.itime.widget.WidgetTools
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import java.lang.ref.WeakReference

open class MiniCalendarWidgetHolder(context: Context) : BaseWidgetHolder(context) {
    companion object {
        private var instance: WeakReference<MiniCalendarWidgetHolder>? = null

        /**
         * Returns the holder still held by the weak reference when there is one; if the reference
         * is missing or was cleared, a new holder is created and the reference is pointed at it,
         * so later calls get that same object for as long as it stays reachable.
         */
        fun getInstance(context: Context): MiniCalendarWidgetHolder {
            val holder = instance?.get() ?: MiniCalendarWidgetHolder(context)
            if (instance == null) {
                instance = WeakReference(holder)
            } else {
                if (instance?.get() == null) {
                    instance = WeakReference(holder)
                }
            }
            return holder
        }
    }

    override fun getType(): WidgetType
        = WidgetType.T1x1

    /**
     * Editor options for this style are built once per holder; font size can be chosen only within
     * 12..56, and the title text is resolved from the context given to the constructor.
     */
    private val widgetLayoutStyleConfig = WidgetLayoutStyleConfig(
        resId = R.drawable.preview_widget_mini_calendar,
        title = context.getString(R.string.calendar),
        layoutStyle = 0,
        bgSupport = WidgetLayoutStyleConfig.BG_SUPPORT_COLOR,
        bgRadioEnable = true,
        textColorEnable = true,
        fontSizeEnable = true,
        momentSelectEnable = true,
        configFontSizeRange = 12..56
    )
    override fun getConfig(): WidgetLayoutStyleConfig
        = widgetLayoutStyleConfig

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_mini_calendar)
        // The corner radius is converted from dp once and passed to both halves in opposite
        // positions of setCornerRadii, so each half is rounded according to that builder's
        // argument order.
        val radius = dpToPx(widget.bgCornerRadius).toFloat()
        // The title strip is a fixed 32 dp tall and the lower panel gets whatever height remains;
        // for example, a 150 px-tall widget at density 2 gives a 64 px strip and an 86 px panel.
        val splitHeight = dpToPx(32)
        val titleBuilder = BackgroundBitmapBuilder(
            width = widget.width,
            height = splitHeight
        )
        titleBuilder.setCornerRadii(radius, 0f)
        titleBuilder.setColor(widget.bgColor)
        titleBuilder.setTopOnly(true)
        // build() may return null, in which case no bitmap is set and the image view keeps what
        // the layout gives it.
        titleBuilder.build()?.also {
            views.setImageViewBitmap(R.id.bg_title, it)
        }

        val bottomBuilder = BackgroundBitmapBuilder(
            width = widget.width,
            height = widget.height - splitHeight
        )
        bottomBuilder.setCornerRadii(0f, radius)
        bottomBuilder.setColor(Color.WHITE)
        bottomBuilder.build()?.also {
            views.setImageViewBitmap(R.id.bg_bottom, it)
        }
        val moment = pickDisplayMoment(widget)
        val builder = CountdownBuilder(context).setMoment(moment)

        views.setTextViewText(R.id.tv_title, moment.name)
        // Only the magnitude is shown, and the sign picks the suffix: a positive difference uses
        // count_days_after, while zero or a negative one uses count_days_before. For example, -5
        // shows "5" with the before suffix.
        val diff = builder.getDayDifference()
        views.setTextViewText(R.id.tv_days, diff.absoluteInt().toString())
        views.setTextViewText(
            R.id.tv_suffix,
            if (diff > 0) context.getString(R.string.count_days_after) else context.getString(R.string.count_days_before)
        )
        // The configured font size applies only to the day number, in sp; the title and suffix
        // keep their layout sizes.
        views.setTextViewTextSize(R.id.tv_days, TypedValue.COMPLEX_UNIT_SP, widget.fontSize.toFloat())

        // 统一添加点击事件，无特殊情况
        WidgetTools.attachClickIntent(context, views, widget, listOf(R.id.root))
        return views
    }


}
