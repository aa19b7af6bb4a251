/*
 * Draws the dashboard style of the 2x1 widget: a circular progress ring with a title and a
 * "passed" label, in the widget's text and background colors. When progressType is 4, progress
 * comes from the moment chosen by pickDisplayMoment. Any other type takes its value from
 * TimeProgressUtils. A type-4 widget whose moment is not a time-progress moment is switched to
 * type 0, saved, and drawn again. buildRemoteView makes the full view and adds tap intents that
 * send a refresh action to AppService, while partiallyUpdate redraws only the ring. The companion
 * reuses one weakly held instance.
 */
package com.briverex.itime.widget.widget2x1

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.request.target.AppWidgetTarget
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.service.AppService
import com.briverex.itime.ui.drawable.CircularProgressDrawable
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.TimeProgressUtils
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.dpToPxFloat
import com.briverex.itime.util.ext.getProgressPercent
import com.briverex.itime.util.ext.pickDisplayMoment
import com.briverex.itime.util.ext.updateWidgetBackground
import com.briverex.itime.util.ext.withAlpha
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import app.moment.WidgetRepository

open class ProgressDashboard2x1WidgetHolder(context: Context) : BaseWidgetHolder(context) {
    /**
     * layoutStyle = 3 is the value a provider compares with widget.layoutStyle to pick this
     * holder, as Widget1x2Provider does for its own holders.
     */
    override fun getConfig(): WidgetLayoutStyleConfig =
        WidgetLayoutStyleConfig(
            R.drawable.preview_widget_mini_progress_dashboard,
            context.getString(R.string.dashboard),
            layoutStyle = 3,
            shadow = true,
            fontSize = true,
            backgroundLayout = WidgetLayoutStyleConfig.BG_ALL_SUPPROT,
            textColor = true,
            backgroundColor = true,
            backgroundAlpha = true,
            isInApp = true,
        )

    override fun getType(): WidgetType = WidgetType.T2x1

    private fun updateRemoteViewCircularProgress(
        views: RemoteViews,
        progress: Float,
        widget: Widget,
        partial: Boolean = false
    ) {
        val drawable =
            CircularProgressDrawable(dpToPx(56)).apply {
                // Progress is scaled onto 0..1000 so that fractions finer than one percent survive
                // rounding; 0.4567 becomes 457.
                max = 1000
                setProgress((progress * 1000).roundToInt())
                color = widget.textColor
                rounded = true
                // The unfilled track is the text color at half alpha, and the filled arc is the
                // full text color.
                setBackgroundColor(widget.textColor.withAlpha(0.5f))
                strokeWidth = dpToPxFloat(14)
            }
        // The drawable becomes a bitmap that loads asynchronously into R.id.progress of this
        // widget id. The loader then applies the views as a full update, so a partial set takes
        // the bitmap at once instead.
        if (partial) return views.setImageViewBitmap(R.id.progress, drawable.build())
        ImageLoader
            .with(Utils.getApp())
            .asBitmap()
            .load(drawable.build())
            .into(AppWidgetTarget(context, R.id.progress, views, widget.id.toInt()))
    }

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val titles = context.resources.getStringArray(R.array.time_progress_widget_dashboard_titles)
        val views = RemoteViews(context.packageName, R.layout.widget_progress_mini_progress)
        val progressType = widget.progressType
        val id = widget.id.toInt()
        // Type 4 turns the moment's 0..100 percent into 0..1; the other types draw 1 minus the
        // utility's value, so 0.25 shows as 0.75.
        val progress =
            when (progressType) {
                4 -> {
                    val moment = widget.pickDisplayMoment()
                    if (moment.type != MomentType.TIME_PROGRESS) {
                        // The type is reset and saved before the recursive call, so the second
                        // call takes the else branch and the recursion stops after one level.
                        widget.progressType = 0
                        WidgetRepository.save(widget)
                        return buildRemoteView(widget)
                        // not moment progress, change to default type
                    }
                    val momentProgress = moment.getProgressPercent()
                    views.setTextViewText(R.id.tv_title, moment.name)
                    momentProgress / 100f
                }
                else -> {
                    // computeProgressByType returns a map keyed by type, and !! throws if the
                    // requested type has no entry.
                    val progress =
                        TimeProgressUtils.computeProgressByType(listOf(progressType)).get(progressType)!!
                    // progressType is also used as an index into the titles array, so a type
                    // outside that array throws.
                    val title = titles.get(progressType!!)
                    views.setTextViewText(R.id.tv_title, title)
                    1 - progress
                }
            }

        // The description is always the "passed" string, for every progress type.
        views.setTextViewText(R.id.tv_desc, context.getString(R.string.passed))
        updateRemoteViewCircularProgress(views, progress, widget)
        updateWidgetBackground(widget, views, R.id.bg)

        // The widget id is sent both as EXTRA_APPWIDGET_ID and as "id". Tapping the title or the
        // description sends ACTION_TIME_PROGRESS_REFRESH to AppService.
        val intent =
            Intent().apply {
                action = "ACTION_TIME_PROGRESS_REFRESH"
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                setClass(context, AppService::class.java)
                putExtra("id", id)
                putExtra("from", "widget")
                putExtra("EXTRA_SHOW_FOREGROUND", true) // 前台服务
            }
        val pi = ShareHelper.getForegroundPendingIntent(context, id, intent)
        views.setOnClickPendingIntent(R.id.tv_title, pi)
        views.setOnClickPendingIntent(R.id.tv_desc, pi)

        views.setTextColor(R.id.tv_title, widget.textColor)
        // The description uses the text color at 60% alpha, so it appears dimmer than the title.
        views.setTextColor(R.id.tv_desc, widget.textColor.withAlpha(0.6f))
        return views
    }

    /**
     * Only the ring goes into a fresh RemoteViews, applied with partiallyUpdateAppWidget, so the
     * title, colors and tap intents from the last full build stay in place.
     */
    override fun partiallyUpdate(widget: Widget) {
        super.partiallyUpdate(widget)
        val views = RemoteViews(context.packageName, R.layout.widget_progress_mini_progress)
        val progressType = widget.progressType
        var progress =
            when (progressType) {
                4 -> {
                    val moment = widget.pickDisplayMoment()
                    // This path also checks for a null moment. It resets the type to 0 and saves
                    // it, so the recursive call ends in the else branch.
                    if (moment == null || moment.type != MomentType.TIME_PROGRESS) {
                        widget.progressType = 0
                        WidgetRepository.save(widget)
                        partiallyUpdate(widget)
                        return
                    } else {
                        moment.getProgressPercent() / 100f
                    }
                }
                else -> {
                    // Same inversion as in buildRemoteView; !! throws if the utility's map lacks
                    // this type.
                    1 -
                        (
                            progressType.let {
                                TimeProgressUtils
                                    .computeProgressByType(listOf(it))[it]
                            }!!
                        )
                }
            }
        updateRemoteViewCircularProgress(views, progress, widget, partial = true)

        manager.partiallyUpdateAppWidget(widget.id.toInt(), views)
    }

    companion object {
        private var instance: WeakReference<ProgressDashboard2x1WidgetHolder>? = null

        /**
         * While the held holder is still reachable it is returned, and the context argument is
         * ignored. The second check replaces a reference whose holder has been collected.
         */
        fun getInstance(context: Context): ProgressDashboard2x1WidgetHolder {
            val holder = instance?.get() ?: ProgressDashboard2x1WidgetHolder(context)
            if (instance == null) instance = WeakReference(holder)
            if (instance!!.get() == null) instance = WeakReference(holder)
            return holder
        }
    }
}
