/*
 * Runs short background tasks for widget clicks, alarms and other app requests, and the intent
 * action picks which task runs. Every start command first promotes the service to the foreground
 * with a refresh notification, then runs the branch that matches the action, then re-arms a
 * 15-second self-stop on the handler. Apart from that pending stop, no state carries from one
 * command to the next, and the service cannot be bound.
 */
package com.briverex.itime.service

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Handler
import android.os.IBinder
import android.widget.Toast
import androidx.lifecycle.LifecycleService
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.VibrateUtils
import com.nlf.calendar.Lunar
import com.briverex.itime.R
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.ui.focus.PomodoroSceneActivity
import com.briverex.itime.util.NotificationUtils
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.widget.WidgetTools
import com.briverex.itime.widget.large.ListWidgetHolder
import com.briverex.itime.widget.mini.MiniWidgetProvider
import app.moment.WidgetRepository

class AppService : LifecycleService() {

    private val tag = AppService::class.java.simpleName

    /**
     * It is built without a looper argument, so it posts to the looper of the thread that creates
     * the service, which is the main thread.
     */
    private val handler: Handler = Handler()

    private val stopRunnable: Runnable = Runnable { stopSelf() }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.i("AppService onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("AppService onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.i("AppService onStartCommand")
        // This runs before dispatch, so every command, even one with no action, runs in the
        // foreground. All starts reuse id 9999, so the same notification is replaced rather than
        // stacked.
        val notification = NotificationUtils.buildRefreshNotification(this)
        ShareHelper.startForegroundCompat(
            this,
            9999,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )

        // A null intent or a missing action skips dispatch but still arms the stop timer below;
        // unknown actions fall through the same way.
        if (intent?.action != null) {
            LogUtils.i("ACTION:${intent.action}")
            LogUtils.i("EXTRA:${intent.getStringExtra("from")}")
            if ("ACTION_LIST_WIDGET_SORT_CLICK" == intent.action) {
                ListWidgetHolder.getInstance(this@AppService).updateSort()
            } else if ("ACTION_IMAGE_WIDGET_NEXT_MOMENT" == intent.action
                || "ACTION_MINI_WIDGET_NEXT_MOMENT" == intent.action
                || "ACTION_NORMAL_WIDGET_NEXT_MOMENT" == intent.action
            ) {
                WidgetTools.setNextMoment(intent, this@AppService)
                val widgetId = intent.extras!!.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
                val widget = WidgetRepository.findById(widgetId)
                // Only a stored 4x2 widget in layout style 0 also starts RealTimeService; other
                // types or styles, or an id with no stored widget, only get the next moment.
                if (widget != null && widget.type == WidgetType.T4x2 && widget.layoutStyle == 0) {
                    RealTimeService.start(this@AppService)
                }
            } else if ("ACTION_MANUAL_REFRESH" == intent.action) {
                Toast.makeText(this@AppService, R.string.refreshing, Toast.LENGTH_SHORT).show()
                // A missing widget id becomes 0 before it is passed to WidgetTools.updateWidget.
                val widgetId = intent.extras!!.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
                WidgetTools.updateWidget(this@AppService, widgetId)
            } else if ("ACTION_DELETE_MOMENT" == intent.action) {
                Toast.makeText(this@AppService, getString(R.string.deleted), Toast.LENGTH_SHORT)
                    .show()
            } else if ("ACTION_TIME_PROGRESS_NEXT_TYPE" == intent.action) {
            } else if ("ACTION_TIME_PROGRESS_REFRESH" == intent.action) {
                MiniWidgetProvider.updateAll(this)
                Toast.makeText(this@AppService, getString(R.string.refreshing), Toast.LENGTH_SHORT)
                    .show()
            } else if ("ACTION_START_FOCUS_ACTIVITY" == intent.action) {
                val activityIntent = Intent(this@AppService, PomodoroSceneActivity::class.java)
                // The moment id is passed on unchanged, or as -1 when the start intent lacks it.
                activityIntent.putExtra("id", intent.getLongExtra("id", -1))
                activityIntent.setPackage(AppUtils.getAppPackageName())
                activityIntent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                            or Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            or Intent.FLAG_ACTIVITY_NO_ANIMATION
                            or Intent.FLAG_FROM_BACKGROUND
                )
                // The activity opens through a one-shot, immutable PendingIntent that is sent at
                // once; setPackage above keeps the target inside this app.
                val pendingIntent = PendingIntent.getActivity(
                    this@AppService,
                    809,
                    activityIntent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
                LogUtils.i("pendingIntent.send() ${System.currentTimeMillis()}")
                pendingIntent.send()
            } else if ("ACTION_TOAST_TIME" == intent.action) {
                val now = org.joda.time.DateTime.now()
                val lunar: Lunar =
                    Lunar.fromDate(now.toDate())
                // The lunar month and day join around "月" and appear in parentheses
                // after the date.
                val month = lunar.monthInChinese.toString() + "月" + lunar.dayInChinese
                // Shows hour:minute, the short weekday and month/day, with the lunar part after
                // them.
                Toast.makeText(
                    this@AppService,
                    now.toString("HH:mm EE MM/dd($month)"),
                    8000
                ).show()
            } else if ("ACTION_ALARM_VIBERATE" == intent.action) {
                // This is the one-second vibration that AlarmReceiver requests when the ringer is
                // not silent.
                VibrateUtils.vibrate(1000L)
            } else if ("ACTION_IGNORE_COUNTDOWN" == intent.action) {
                // Dismisses the notification for the given id, or for -1 when no id is supplied.
                NotificationUtils.cancelNotification(this, intent.getLongExtra("id", -1))
            }
        }
        // Each command cancels the pending stop and posts it again 15000 ms later, so the service
        // stops 15 s after the last command: commands at 0 s and 10 s stop it at 25 s.
        handler.removeCallbacks(stopRunnable)
        handler.postDelayed(stopRunnable, (15 * 1000).toLong())
        return super.onStartCommand(intent, flags, startId)
    }
}
