/*
 * Posts a daily notification that opens the Today-in-History screen and counts upcoming moments.
 * doWork keeps only the active non-time-usage moments dated within the coming week, then builds
 * the notification text from how many it found. enqueueDailyReminder schedules the worker as a
 * unique daily periodic job whose first run is delayed until 9:00.
 */
package com.briverex.itime.service.worker

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.NotificationUtils
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.ui.inhistory.TodayInHistoryActivity
import com.briverex.itime.util.PendingIntentFlags
import com.briverex.itime.util.absoluteLong
import app.moment.MomentRepository
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import java.util.Date
import java.util.concurrent.TimeUnit

class TodayInHistoryWorker(
    val context: Context,
    workerParameters: WorkerParameters
) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        val list = mutableListOf<Moment>()


        MomentRepository.findActiveNonTimeUsage().forEach {
            LogUtils.e(
                it.targetDate.isAfter(LocalDate().minusDays(1)) &&
                    it.targetDate.isBefore(LocalDate().plusDays(7)),

                it.targetDate.isAfter(LocalDate.now().minusDays(1)),
                it.targetDate.isBefore(LocalDate.now().plusDays(7))
            )
            // Both bounds are strict, so the window runs from today through today plus six days:
            // with today on the 10th, the 9th and the 17th are left out while the 10th and the
            // 16th are kept.
            if (it.targetDate.isAfter(LocalDate().minusDays(1)) &&
                it.targetDate.isBefore(LocalDate().plusDays(7))
            ) {
                list.add(it)
            }
        }

        LogUtils.i("创建通知！", list.size)

        // The fixed id 10010 means each run replaces the previous notification rather than adding
        // another.
        NotificationUtils.notify(10010) { builder ->
            // 构建在通知上打开的activity
            val notifyIntent = Intent(context, TodayInHistoryActivity::class.java)
            val notifyPendingIntent =
                PendingIntent.getActivity(
                    applicationContext, 0,
                    notifyIntent, PendingIntentFlags.flags()
                )

            val fmt = context.getString(R.string.format_date)
            val dateTime = TimeUtils.getSafeDateFormat(fmt).format(Date())
            // With no moments in the window, the text invites the user to look at today's history;
            // otherwise the count is formatted into the message.
            val contentText = if (list.isEmpty()) {
                context.getString(R.string.see_history_of_today)
            } else {
                context.getString(R.string.events_approching, list.size)
            }

            builder.setContentTitle(context.getString(R.string.today_is, dateTime))
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setOngoing(false)
                .setChannelId("CHANNEL_ALERT_ID")
                .setContentIntent(notifyPendingIntent)
        }
        return Result.success()
    }

    companion object {
        const val TAG = "TodayInHistoryWorker"
        fun enqueueDailyReminder() {
            // Targets 9:00:00 today; the milliseconds are kept from the current time.
            val nextTimeResult = DateTime().withHourOfDay(9).withMinuteOfHour(0).withSecondOfMinute(0)
            val base = DateTime.now()

            // Duration measures from its first argument to its second, so the else branch yields a
            // negative span: at 10:00, going from tomorrow 9:00 back to today 10:00 gives -23 h,
            // or -82800 s, which goes through absoluteLong before it becomes the initial delay.
            val interval = if (nextTimeResult.isAfterNow()) Duration(
                base,
                nextTimeResult
            ) else Duration(nextTimeResult.plusDays(1), base)

            // The one-day period starts only after the initial delay; the value from interval.standardSeconds
            // is taken as seconds.
            val workTime = PeriodicWorkRequest
                .Builder(TodayInHistoryWorker::class.java, 1, TimeUnit.DAYS)
                .addTag(TAG)
                .setInitialDelay(interval.standardSeconds.absoluteLong(), TimeUnit.SECONDS)
                .build()
            // TAG serves both as the work tag and as the unique name; REPLACE restarts the daily
            // schedule from the newly computed delay on each call.
            WorkManager.getInstance(Utils.getApp())
                .enqueueUniquePeriodicWork(
                    TAG,
                    ExistingPeriodicWorkPolicy.REPLACE,
                    workTime
                )
            LogUtils.i("创建每日提醒任务：${interval.millis}")
        }
    }
}
