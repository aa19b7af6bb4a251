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
import com.blankj.utilcode.util.k0_2
import com.blankj.utilcode.util.l1_2
import com.blankj.utilcode.util.o0_2
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.ui.inhistory.TodayInHistoryActivity
import com.briverex.itime.util.PendingIntentFlags
import com.briverex.itime.util.absoluteLong
import app.moment.MomentRepository
import org.joda.time.c
import org.joda.time.k_2
import org.joda.time.t_2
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
            k0_2.o(
                it.targetDate.m(t_2().C0(1)) &&
                    it.targetDate.q(t_2().T0(7)),

                it.targetDate.m(t_2.J0().C0(1)),
                it.targetDate.q(t_2.J0().T0(7))
            )
            // The list keeps only moments that pass both targetDate checks; its size picks the
            // notification text.
            if (it.targetDate.m(t_2().C0(1)) &&
                it.targetDate.q(t_2().T0(7))
            ) {
                list.add(it)
            }
        }

        k0_2.l("创建通知！", list.size)

        o0_2.h(10010) { builder ->
            // 构建在通知上打开的activity
            val notifyIntent = Intent(context, TodayInHistoryActivity::class.java)
            val notifyPendingIntent =
                PendingIntent.getActivity(
                    applicationContext, 0,
                    notifyIntent, PendingIntentFlags.flags()
                )

            val fmt = context.getString(R.string.format_date)
            val dateTime = l1_2.O(fmt).format(Date())
            // With no matching moments, a general prompt is shown; otherwise the count fills the
            // format string.
            val contentText = if (list.isEmpty()) {
                context.getString(R.string.see_history_of_today)
            } else {
                context.getString(R.string.events_approching, list.size)
            }

            // On Android 8 and later the notification is shown only if a channel with this ID has
            // been created.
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
        /**
         * TAG is both the work tag and the unique name, so enqueueing again replaces the earlier
         * daily reminder.
         */
        const val TAG = "TodayInHistoryWorker"
        fun enqueueDailyReminder() {
            val nextTimeResult = c().j2(9).o2(0).r2(0)
            val base = c.m1()

            val interval = if (nextTimeResult.d()) k_2(
                base,
                nextTimeResult
            ) else k_2(nextTimeResult.B1(1), base)

            // The one-day period starts only after the initial delay; the value from interval.U()
            // is taken as seconds.
            val workTime = PeriodicWorkRequest
                .Builder(TodayInHistoryWorker::class.java, 1, TimeUnit.DAYS)
                .addTag(TAG)
                .setInitialDelay(interval.U().absoluteLong(), TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance(Utils.getApp())
                .enqueueUniquePeriodicWork(
                    TAG,
                    ExistingPeriodicWorkPolicy.REPLACE,
                    workTime
                )
            k0_2.l("创建每日提醒任务：${interval.h()}")
        }
    }
}
