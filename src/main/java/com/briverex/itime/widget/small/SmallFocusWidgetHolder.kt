/*
 * Renders a 2x2 focus widget for one pomodoro scene: the first scene attached to the widget,
 * otherwise the repository's first scene. When the shared ClockWork singleton is running that same
 * scene, it returns the started layout, whose stop button label and service action depend on the
 * clock's status and work type. Otherwise it draws a card background, today's timeline chart and
 * one bar per day from Monday to Sunday of the current week from history records, and wires start,
 * open and title intents. Icons arrive later through asynchronous Glide targets, partiallyUpdate
 * only refreshes the time text, and the companion caches one holder behind a weak reference.
 */
package com.briverex.itime.widget.small

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.request.target.AppWidgetTarget
import com.briverex.itime.R
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.service.PomodoroService
import com.briverex.itime.ui.BackgroundBitmapBuilder
import com.briverex.itime.ui.bitmap.CardBitmapBuilder
import com.briverex.itime.ui.bitmap.TodayChartBitmapBuilder
import com.briverex.itime.ui.bitmap.WeekdayBitmapBuilder
import com.briverex.itime.ui.focus.ClockWork
import com.briverex.itime.ui.focus.PomodoroClockActivity
import com.briverex.itime.ui.focus.PomodoroSceneActivity
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.PendingIntentFlags
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.formatHours
import com.briverex.itime.util.ext.setTextColors
import com.briverex.itime.util.ext.shadeColor
import com.briverex.itime.util.ext.sumDurations
import com.briverex.itime.util.ext.setWidgetBitmap
import com.briverex.itime.util.ext.updateWidgetBackground
import com.briverex.itime.util.transformation.ColorTransformation
import com.briverex.itime.widget.WidgetTools
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import com.briverex.itime.widget.base.WidgetSize
import org.joda.time.DateTimeConstants
import org.joda.time.Interval
import org.joda.time.LocalDate
import java.lang.ref.WeakReference

class SmallFocusWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    /**
     * 针对专注计时器的操作
     */
    private fun RemoteViews.attachClickIntent(
            widget: Widget,
            scene: PomodoroScene,
            buttonId: Int,
            action: Int,
            isBreak: Boolean = false
    ) {
        // The widget id is handed to ShareHelper as the id for the foreground PendingIntent, so
        // each widget instance gets its own click target.
        val appWidgetId = widget.id.toInt()
        val intent = Intent(context, PomodoroService::class.java)
        // Intent matching ignores extras but compares the action, so the numeric action as a
        // string keeps the start, stop and commit intents of one widget distinct; the same number
        // is also sent as the "action" extra.
        intent.action = action.toString()
        intent.putExtra("id", scene.id)
        intent.putExtra("action", action)
        intent.putExtra("break", isBreak)
        setOnClickPendingIntent(buttonId, ShareHelper.getForegroundPendingIntent(context, appWidgetId, intent))
    }

    /**
     * Layout for a clock that is running for this widget's scene: a rounded stop or commit button
     * plus a tap on the background that opens the clock screen.
     */
    private fun buildStartedRemoteView(
            widget: Widget,
            work: ClockWork,
            scene: PomodoroScene,
            textColor: Int
    ): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.widget_2x2_focus_started)
        updateWidgetBackground(widget, remoteViews, R.id.bg)

        // The button image is 64x32 dp with a corner radius of half its height, so both ends are
        // fully round; its fill is the background color shaded by -0.3, and a null bitmap from the
        // builder simply leaves the image unset.
        val height = 32.dpToPx()
        val bitmapBuilder = BackgroundBitmapBuilder(64.dpToPx(), height)
        bitmapBuilder.setRadius(height / 2f)
        bitmapBuilder.setColor(shadeColor(widget.bgColor, -.3f))
        val stopBitmap = bitmapBuilder.build()
        stopBitmap?.let { remoteViews.setImageViewBitmap(R.id.iv_stop, it) }

        // Status 3 shows commit and sends ACTION_COMMIT with the break flag; status 0 sends ACTION_STOP
        // only for work type 2, else ACTION_COMMIT; any other status sends ACTION_STOP.
        when (work.status.get()) {
            3 -> {
                remoteViews.setTextViewText(R.id.tv_stop, context.getString(R.string.commit))
                remoteViews.attachClickIntent(widget, scene, R.id.btn_stop, PomodoroService.ACTION_COMMIT, true)
            }
            0 -> {
                // Work type 1 titles the widget with the breaking string formatted with the scene
                // name; in the status 3 and other branches the title is not set here.
                if (work.workType == 1) {
                    remoteViews.setTextViewText(R.id.tv_title, context.getString(R.string.breaking, scene.name))
                } else {
                    remoteViews.setTextViewText(R.id.tv_title, scene.name)
                }

                remoteViews.setTextViewText(R.id.tv_stop, context.getString(R.string.stop))

                if (work.workType == 2) {
                    remoteViews.attachClickIntent(widget, scene, R.id.btn_stop, PomodoroService.ACTION_STOP)
                } else {
                    remoteViews.attachClickIntent(widget, scene, R.id.btn_stop, PomodoroService.ACTION_COMMIT)
                }
            }
            else -> {
                remoteViews.setTextViewText(R.id.tv_stop, context.getString(R.string.stop))
                remoteViews.attachClickIntent(widget, scene, R.id.btn_stop, PomodoroService.ACTION_STOP)
            }
        }
        // The label color is applied after the branch so every status gets the same color.
        remoteViews.setTextColor(R.id.tv_stop, textColor)

        // start activity
        val intent = Intent(context, PomodoroClockActivity::class.java)
        // Using the widget id as request code keeps one PendingIntent per widget instead of one
        // shared by all widgets.
        val pendingIntent = PendingIntent.getActivity(context, widget.id.toInt(), intent, PendingIntentFlags.flags())
        remoteViews.setOnClickPendingIntent(R.id.bg, pendingIntent)
        return remoteViews
    }

    /**
     * 专注计时器暂停或者停止的样子
     */
    override fun buildRemoteView(widget: Widget): RemoteViews {
        // Scenes chosen for this widget win; the repository's first scene is only a fallback when
        // none is attached.
        val defaultScene = widget.pomodoroScenes?.firstOrNull()
                ?: PomodoroSceneRepository.first()
        // With no scene at all only the background is set, and the rest of the idle layout keeps
        // its defaults.
        if (defaultScene == null) {
            val remoteViews = RemoteViews(context.packageName, R.layout.widget_2x2_focus)
            updateWidgetBackground(widget, remoteViews, R.id.bg)
            return remoteViews
        }

        // Text and icons use the background shaded by -0.4, one step darker than the stop button's
        // -0.3.
        val textColor = shadeColor(widget.bgColor, -.4f)

        // started currently
        val clock = ClockWork.getInstance()
        // A clock running for a different scene leaves this widget in the idle layout.
        if (clock.isStarted && clock.sceneId == defaultScene.id) {
            return buildStartedRemoteView(widget, clock, defaultScene, textColor)
        }

        val remoteViews = RemoteViews(context.packageName, R.layout.widget_2x2_focus)

        // 背景
        val widgetSize = WidgetSize.ofWidget(widget)
        val bgAdditionHeight = widget.bgAdditionalHeight.dpToPx()
        // The card height adds the user's extra background height in dp to the computed widget
        // height, while its width comes from widget.width.
        val widgetHeight = widgetSize.height + bgAdditionHeight

        val cardBuilder = CardBitmapBuilder(widget.width, widgetHeight)
        cardBuilder.setColor(widget.bgColor)
        cardBuilder.setPadding(34.dpToPx())
        cardBuilder.setCornerRadius(widget.bgCornerRadius.dpToPx())
        cardBuilder.setAlpha(widget.bgAlpha)
        cardBuilder.setStrokeColor(Color.WHITE)
        val cardBitmap = cardBuilder.build()
        setWidgetBitmap(widget, cardBitmap, remoteViews, R.id.bg)

        // 今日进度
        val todayRecords = PomodoroHistoryRepository.findTodayBySceneId(defaultScene.id)
        // Each record becomes a Joda Interval from start to finish; Joda throws if finishTime is
        // before startTime.
        val todayProfile = todayRecords.map { Interval(it.startTime, it.finishTime) }
        // The chart is 24 dp narrower than the widget and 24 dp high, and a radius of half its
        // height makes it pill shaped.
        val chartBuilder =
                TodayChartBitmapBuilder(widgetSize.width - 24.dpToPx(), 24.dpToPx(), todayProfile)
        chartBuilder.setCornerRadius(chartBuilder.height / 2f)
        chartBuilder.setColor(widget.bgColor)
        val chartBitmap = chartBuilder.build()
        setWidgetBitmap(widget, chartBitmap, remoteViews, R.id.iv_today)

        remoteViews.setTextViewText(R.id.tv_title, defaultScene.name)
        remoteViews.setTextViewText(R.id.tv_today,
                context.getString(R.string.widget_focus_today, todayRecords.sumDurations().formatHours(true)))

        // 本周
        val records = PomodoroHistoryRepository.findThisWeekBySceneId(defaultScene.id)
        // Records are keyed by the local date they start on, so a session crossing midnight counts
        // entirely toward its start day.
        val group = records.groupBy { it.startTime.toLocalDate() }
        val groupDuration = group.mapValues { it.value.sumDurations() }

        remoteViews.setTextViewText(R.id.tv_week,
                context.getString(R.string.widget_focus_week, records.sumDurations().formatHours(true)))

        // Joda weeks begin on Monday, so this stays in the current week: on Wednesday the 10th or
        // Sunday the 14th it yields Monday the 8th.
        var day = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY)
        val weekdayViews = arrayOf(R.id.iv_weekday_1, R.id.iv_weekday_2, R.id.iv_weekday_3,
                R.id.iv_weekday_4, R.id.iv_weekday_5, R.id.iv_weekday_6, R.id.iv_weekday_7)
        val weekdayText = arrayOf(R.id.tv_weekday_1, R.id.tv_weekday_2, R.id.tv_weekday_3,
                R.id.tv_weekday_4, R.id.tv_weekday_5, R.id.tv_weekday_6, R.id.tv_weekday_7)
        // The largest daily total in milliseconds is the common reference passed to every bar;
        // with no records it is 0.
        val max = groupDuration.entries.maxByOrNull { it.value.millis }?.value?.millis ?: 0L
        for (i in 0..6) {
            val imageId = weekdayViews[i]
            val textId = weekdayText[i]

            val dayDuration = groupDuration[day]
            // Days without records pass 0 ms to the bar and show the text "0".
            val duration = dayDuration?.millis ?: 0L
            val hours = dayDuration?.formatHours() ?: "0"

            val weekdayBitmapBuilder = WeekdayBitmapBuilder(6.dpToPx(), 24.dpToPx(), duration.toInt(), max.toInt())
            weekdayBitmapBuilder.setColor(widget.bgColor)
            val bitmap = weekdayBitmapBuilder.build()
            setWidgetBitmap(widget, bitmap, remoteViews, imageId)

            // The date moves forward after the bar is built, so index i always pairs with Monday
            // plus i days.
            day = day.plusDays(1)
            remoteViews.setTextViewText(textId, hours)
        }

        // next icon
        ImageLoader.with(Utils.getApp()).asBitmap().load(R.drawable.ic_chevron_right)
                .transform(ColorTransformation(textColor))
                .into(AppWidgetTarget(Utils.getApp(), R.id.iv_next, remoteViews, widget.id.toInt()))
        // start icon
        ImageLoader.with(Utils.getApp()).asBitmap().load(R.drawable.ic_play)
                .transform(ColorTransformation(textColor))
                .into(AppWidgetTarget(Utils.getApp(), R.id.iv_start, remoteViews, widget.id.toInt()))

        val textViewIds = mutableListOf(R.id.tv_title, R.id.tv_today, R.id.tv_week, R.id.tv_weekday_1)
        textViewIds.addAll(weekdayText)
        remoteViews.setTextColors(textViewIds, textColor)

        // open scene activity
        val openActivityIntent = Intent(context, PomodoroSceneActivity::class.java)
        // The scene id is the request code here, so widgets showing the same scene share this
        // PendingIntent.
        openActivityIntent.putExtra("id", defaultScene.id)
        val openPendingIntent =
                PendingIntent.getActivity(context, defaultScene.id.toInt(), openActivityIntent, PendingIntentFlags.flags())
        remoteViews.setOnClickPendingIntent(R.id.linear_chart, openPendingIntent)

        // start intent
        remoteViews.attachClickIntent(widget, defaultScene, R.id.iv_start, PomodoroService.ACTION_START)

        // Taps on the title row are wired by WidgetTools.
        WidgetTools.attachClickIntent(context, remoteViews, widget, listOf(R.id.linear_title))
        return remoteViews
    }

    /**
     * 专注计时器显示的计时数据
     */
    override fun partiallyUpdate(widget: Widget) {
        LogUtils.d("partiallyUpdate:$widget")
        // Only the time text is sent; partiallyUpdateAppWidget merges it into what the last full
        // update set, so a full update must come first.
        val remoteViews = RemoteViews(context.packageName, R.layout.widget_2x2_focus_started)
        remoteViews.setTextViewText(R.id.tv_time, ClockWork.getInstance().timeString)
        manager.partiallyUpdateAppWidget(widget.id.toInt(), remoteViews)
    }

    override fun getType(): WidgetType {
        return WidgetType.T2x2
    }

    override fun getConfig(): WidgetLayoutStyleConfig {
        // Transparency can only be enabled below Android 12 (S).
        return WidgetLayoutStyleConfig(
                R.drawable.preview_widget_small_focus, context.getString(R.string.time_usage),
                6, true,
                supportColorTypes = WidgetLayoutStyleConfig.BG_SUPPORT_COLOR,
                canSetFollowSystem = false,
                canSetTransparent = Build.VERSION.SDK_INT < Build.VERSION_CODES.S,
                pomodoroSceneSelectEnable = true)
    }

    companion object {
        private var instance: WeakReference<SmallFocusWidgetHolder>? = null
        /**
         * Returns the cached holder while it is still reachable; once the weak reference is
         * cleared, a new holder is built and cached.
         */
        fun getInstance(context: Context): SmallFocusWidgetHolder {
            val holder = instance?.get() ?: SmallFocusWidgetHolder(context)
            if (instance == null) {
                instance = WeakReference(holder)
            } else if (instance?.get() == null) {
                instance = WeakReference(holder)
            }
            return holder
        }
    }
}
