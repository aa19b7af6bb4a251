/*
 * Renders a 1x1 progress widget as a wave bitmap, with a percentage and a title on top and taps
 * sent to AppService as a refresh request. Unlike the other mini holders, it has no shared
 * instance, so callers construct it directly. Progress comes from the displayed moment when
 * progressType is 4, with the same reset-to-type-0 retry when that moment is not a time-progress
 * moment, or otherwise from TimeProgressUtils. A full build picks a random amplitude and
 * wavelength each time, while partiallyUpdate resends only the percentage text and leaves the last
 * drawn wave in place.
 */
package com.briverex.itime.widget.mini

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.widget.RemoteViews
import app.moment.WidgetRepository
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.service.AppService
import com.briverex.itime.ui.drawable.WaveBitmapBuilder
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.TimeProgressUtils
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.getProgressPercent
import com.briverex.itime.util.ext.lighten
import com.briverex.itime.util.ext.darken
import com.briverex.itime.util.ext.withAlpha
import com.briverex.itime.util.ext.pickDisplayMoment
import com.briverex.itime.util.ext.setTextColors
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import com.briverex.itime.widget.base.WidgetSize
import kotlin.random.Random

open class MiniProgressWaveWidgetHolder(context: Context) : BaseWidgetHolder(context) {
    override fun getType(): WidgetType
        = WidgetType.T1x1

    private val widgetLayoutStyleConfig = WidgetLayoutStyleConfig(
        resId = R.drawable.preview_widget_mini_progress,
        title = context.getString(R.string.wave),
        layoutStyle = 4,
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
     * Same formatting as the gradient holder: for example, 0.456 at fontSize 20 gives "46" at 20
     * dp and a 10 dp "%", and a font size below 12 uses 28.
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
        // This style reads its titles from time_progress_widget_title, which is indexed by
        // progressType in the same way.
        val titles = context.resources.getStringArray(R.array.time_progress_widget_title)
        val gradientColors = context.resources.getIntArray(R.array.time_progress_colors)
        val views = RemoteViews(context.packageName, R.layout.widget_progress_mini_wave)
        val progress = when (widget.progressType) {
            4 -> {
                val moment = pickDisplayMoment(widget)
                if (moment.type != MomentType.TIME_PROGRESS) {
                    widget.progressType = 0
                    WidgetRepository.update(widget)
                    // Recursing is bounded: after the reset, progressType is 0, so the second pass
                    // goes through TimeProgressUtils.
                    return buildRemoteView(widget)
                }
                val p = moment.getProgressPercent(false)
                views.setTextViewText(R.id.tv_title, moment.name)
                p / 100f
            }
            else -> {
                val p = TimeProgressUtils.computeProgressByType(listOf(widget.progressType))[widget.progressType]!!
                views.setTextViewText(R.id.tv_title, titles[widget.progressType!!])
                p
            }
        }
        val size = WidgetSize.ofWidget(widget)
        updateRemoteViewProgressText(progress, widget, views)
        if (size.height > 0 && size.width > 0) {
            val bg = WaveBitmapBuilder(width = size.width, height = size.height)
            // Int.MAX_VALUE, white and transparent all fall back to the palette color for the
            // progress type; any other stored color is used as given.
            val color = when (widget.bgColor) {
                Int.MAX_VALUE -> {
                    gradientColors[widget.progressType!!]
                }
                Color.WHITE, Color.TRANSPARENT -> {
                    gradientColors[widget.progressType!!]
                }
                else -> {
                    widget.bgColor!!
                }
            }
            // The wave is drawn in the base color passed through withAlpha(50), while the backdrop
            // gradient runs from a lightened-then-darkened variant to a darker one.
            bg.setWaveColor(color.withAlpha(50))
            bg.setCornerRadius(dpToPx(widget.bgCornerRadius))
            // Random.nextInt(12, 36) yields 12..35 dp, since the upper bound is excluded.
            // Amplitude and wavelength are drawn independently on every full build, so the wave
            // shape changes on each rebuild.
            bg.setAmplitude(dpToPx(Random.nextInt(12, 36)))
            bg.setWavelength(dpToPx(Random.nextInt(12, 36)))
            // Unlike the gradient holder, the elapsed fraction is passed as is, not 1 - progress.
            bg.setProgress(progress)
            bg.setGradientColors(startColor = color.lighten(0.8f).darken(0.5f), endColor = color.darken(0.6f))
            bg.build()
                ?.also {
                    views.setImageViewBitmap(R.id.bg, it)
                }
        }
        // 统一添加点击事件，无特殊情况
        val intent = Intent()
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

        // Small font sizes (1..16) also shrink the title to 8 sp. A size of 0 or above 16 leaves
        // the layout's title size unchanged, while the value text still uses the fallback of 28
        // for any size under 12.
        if (widget.fontSize in 1..16) {
            views.setTextViewTextSize(R.id.tv_title, TypedValue.COMPLEX_UNIT_SP, 8f)
        }
        return views
    }

    /**
     * Updates only the percentage text through partiallyUpdateAppWidget. The randomly shaped wave
     * bitmap and the title stay as the last full build drew them, with the same progressType 4
     * reset-and-retry.
     */
    override fun partiallyUpdate(widget: Widget) {
        val views = RemoteViews(context.packageName, R.layout.widget_progress_mini_wave)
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
