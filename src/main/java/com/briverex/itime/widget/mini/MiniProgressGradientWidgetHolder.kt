/*
 * Renders a 1x1 progress widget as a gradient bitmap, a large percentage and a title, with taps
 * sent to AppService as a refresh request. Progress is a 0..1 fraction that comes either from the
 * displayed moment when progressType is 4 or from TimeProgressUtils for any other type. If type 4
 * is set but the moment is not a time-progress moment, the widget is reset to type 0, saved and
 * rendered again. buildRemoteView draws everything, while partiallyUpdate resends only the
 * percentage text, so the title, background and click handlers come from an earlier full build.
 */
package com.briverex.itime.widget.mini

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.widget.RemoteViews
import app.moment.WidgetRepository
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.service.AppService
import com.briverex.itime.ui.drawable.GradientBitmapBuilder
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.TimeProgressUtils
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.getProgressPercent
import com.briverex.itime.util.ext.pickDisplayMoment
import com.briverex.itime.util.ext.setTextColors
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import com.briverex.itime.widget.base.WidgetSize
import java.lang.ref.WeakReference

open class MiniProgressGradientWidgetHolder(context: Context) : BaseWidgetHolder(context) {
    companion object {
        private var instance: WeakReference<MiniProgressGradientWidgetHolder>? = null

        /**
         * Same weakly held shared instance as the calendar holder: the live holder is reused, or a
         * new one is created and recorded.
         */
        fun getInstance(context: Context): MiniProgressGradientWidgetHolder {
            val holder = instance?.get() ?: MiniProgressGradientWidgetHolder(context)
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

    private val widgetLayoutStyleConfig = WidgetLayoutStyleConfig(
        resId = R.drawable.preview_widget_mini_gradient,
        title = context.getString(R.string.gradient),
        layoutStyle = 2,
        bgSupport = WidgetLayoutStyleConfig.BG_SUPPORT_COLOR,
        bgColorEnable = true,
        textColorEnable = true,
        fontSizeEnable = true,
        progressTypeEnable = true,
        configFontSizeRange = 12..56
    )
    override fun getConfig(): WidgetLayoutStyleConfig
        = widgetLayoutStyleConfig

    /**
     * Formats a 0..1 fraction as a whole percent followed by a half-size "%". For example, 0.456
     * at fontSize 20 gives "46" at 20 dp and "%" at 10 dp. A font size below 12 falls back to 28,
     * giving 28 and 14; an odd size halves downward, so 27 gives 13.
     */
    private fun updateRemoteViewProgressText(progress: Float, widget: Widget, views: RemoteViews) {
        val text = String.format("%.0f", progress * 100)
        val value = SpannableStringBuilder()
        var textSize = if (widget.fontSize < 12) 28 else widget.fontSize
        value.append(text, AbsoluteSizeSpan(textSize, true), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        value.append("%", AbsoluteSizeSpan(textSize / 2, true), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        views.setTextViewText(R.id.tv_value, value)
    }

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val id = widget.id.toInt()
        val titles = context.resources.getStringArray(R.array.time_progress_widget_dashboard_titles)
        val gradientColors = context.resources.getIntArray(R.array.time_progress_colors)
        val views = RemoteViews(context.packageName, R.layout.widget_progress_mini_gradient)
        // Both branches produce the same 0..1 scale: the moment's percent is divided by 100, while
        // TimeProgressUtils already yields a fraction.
        val progress = when (widget.progressType) {
            4 -> {
                val moment = pickDisplayMoment(widget)
                if (moment.type != MomentType.TIME_PROGRESS) {
                    widget.progressType = 0
                    WidgetRepository.update(widget)
                    // The retry cannot loop, because progressType is now 0 and the second pass
                    // takes the else branch.
                    return buildRemoteView(widget)
                }
                val p = moment.getProgressPercent(false)
                views.setTextViewText(R.id.tv_title, moment.name)
                p / 100f
            }
            else -> {
                // Only the requested type is computed and then read back by the same key. The
                // title array is indexed by the type number, so its order has to match the
                // progress types.
                val p = TimeProgressUtils.computeProgressByType(listOf(widget.progressType))[widget.progressType]!!
                views.setTextViewText(R.id.tv_title, titles[widget.progressType!!])
                p
            }
        }
        val size = WidgetSize.ofWidget(widget)
        updateRemoteViewProgressText(progress, widget, views)
        if (size.height > 0 && size.width > 0) {
            val bg = GradientBitmapBuilder(width = size.width, height = size.height)
            // Int.MAX_VALUE acts as the "no color chosen" value, in which case the palette color
            // for the current progress type is used instead.
            val color = if (widget.bgColor == Int.MAX_VALUE) {
                gradientColors[widget.progressType!!]
            } else {
                widget.bgColor!!
            }
            // The top color keeps the base hue shifted by 30 degrees but forces saturation to 0.1
            // and value to 0.6. For example, pure red becomes hue 30, about RGB(153, 145, 138), a
            // muted tone that sits against the full base color at the bottom.
            val topHsv = FloatArray(3)
            Color.colorToHSV(color, topHsv)
            topHsv[0] = topHsv[0] + 30
            topHsv[1] = 0.1f
            topHsv[2] = 0.6f
            bg.setTopColor(Color.HSVToColor(topHsv))
            bg.setCornerRadius(dpToPx(widget.bgCornerRadius))
            bg.setBottomColor(color)
            // The builder receives the remaining fraction rather than the elapsed one: 0.25
            // elapsed is passed as 0.75.
            bg.setProgress(1 - progress)
            bg.build()
                ?.also {
                    views.setImageViewBitmap(R.id.bg, it)
                }
        }
        // 统一添加点击事件，无特殊情况
        val intent = Intent()
        // The widget id is stored both under EXTRA_APPWIDGET_ID and under "id", and is also handed
        // to ShareHelper. Only the title and value views get the pending intent; the background
        // image does not.
        intent.action = "ACTION_TIME_PROGRESS_REFRESH"
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        intent.setClass(context, AppService::class.java)
        intent.putExtra("id", id)
        intent.putExtra("from", "widget")
        intent.putExtra("EXTRA_SHOW_FOREGROUND", true)
        val pendingIntent =
            ShareHelper.getForegroundPendingIntent(context, id, intent)
        views.setOnClickPendingIntent(R.id.tv_title, pendingIntent)
        views.setOnClickPendingIntent(R.id.tv_value, pendingIntent)
        setTextColors(views, listOf(R.id.tv_title, R.id.tv_value), widget.textColor)
        return views
    }

    /**
     * Sends a RemoteViews containing only the new percentage through partiallyUpdateAppWidget, so
     * the title, bitmap and click handlers from the last full build stay as they are. The
     * progressType 4 fallback resets to type 0 and retries, exactly as in buildRemoteView.
     */
    override fun partiallyUpdate(widget: Widget) {
        val views = RemoteViews(context.packageName, R.layout.widget_progress_mini_gradient)
        val progress = when (widget.progressType) {
            4 -> {
                val moment = pickDisplayMoment(widget)
                if (moment?.type != MomentType.TIME_PROGRESS) {
                    widget.progressType = 0
                    WidgetRepository.update(widget)
                    return partiallyUpdate(widget)
                }
                moment.getProgressPercent(false) / 100f
            }
            else -> {
                TimeProgressUtils.computeProgressByType(listOf(widget.progressType))[widget.progressType]!!
            }
        }
        updateRemoteViewProgressText(progress, widget, views)
        manager.partiallyUpdateAppWidget(widget.id.toInt(), views)
    }
}
