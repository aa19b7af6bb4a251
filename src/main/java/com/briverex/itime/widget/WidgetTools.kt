package com.briverex.itime.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.moment.WidgetRepository
import com.briverex.itime.bean.Widget
import com.briverex.itime.util.PendingIntentFlags
import com.briverex.itime.util.ext.pickDisplayMoment

object WidgetTools {

    /** Asks every widget provider of this app to redraw all its placed widgets. */
    fun updateAllWidget(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        manager.getInstalledProvidersForPackage(context.packageName, null).forEach {
            context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(it.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(it.provider)))
        }
    }


    /** Redraws one placed widget through the provider the launcher bound it to. */
    fun updateWidget(context: Context, widgetId: Int) {
        val provider = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId)?.provider ?: return
        sendUpdate(context, provider, intArrayOf(widgetId))
    }

    private fun sendUpdate(context: Context, provider: ComponentName, ids: IntArray) {
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
    }

    /** Shows the widget's next enabled moment (after the last one, the first again). */
    fun setNextMoment(intent: Intent, context: Context) {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        val widget = WidgetRepository.findById(widgetId) ?: return
        val count = widget.getEnabledMoments().size
        widget.currentMomentIndex = if (count == 0) 0 else ((widget.currentMomentIndex ?: 0) + 1) % count
        WidgetRepository.save(widget)
        updateWidget(context, widgetId)
    }

    /** A tap on any of the views opens the moment the widget shows (the app itself when it shows none). */
    fun attachClickIntent(context: Context, views: RemoteViews, widget: Widget, viewIds: List<Int>) {
        val momentId = widget.pickDisplayMoment().id
        val intent = if (momentId > 0) {
            Intent().setClassName(context, "com.briverex.itime.activity.MomentActivity").putExtra("id", momentId)
        } else {
            context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(context, widget.id.toInt(), intent, PendingIntentFlags.flags())
        viewIds.forEach { views.setOnClickPendingIntent(it, pendingIntent) }
    }
}
