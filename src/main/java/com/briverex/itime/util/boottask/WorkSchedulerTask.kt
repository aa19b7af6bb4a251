/*
 * Boot step that registers background work with WorkManager: a six-hourly sync and a daily
 * iCalendar job as unique periodic work, then a periodic refresh, and the today-in-history
 * reminder only when the daily reminder preference is on. The unique names stop repeated boots
 * from stacking duplicate schedules.
 */
package com.briverex.itime.util.boottask

import androidx.preference.PreferenceManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.briverex.itime.service.worker.ICalendarWorker
import com.briverex.itime.service.worker.RefreshWorker
import com.briverex.itime.service.worker.TodayInHistoryWorker
import com.briverex.itime.service.worker.sync.SyncWorker

import java.util.concurrent.TimeUnit

import startup.BootTask

class WorkSchedulerTask : BootTask() {

    override fun run() {
        context.run {
            // 每6小时同步一次
            val syncBuilder = PeriodicWorkRequest.Builder(
                SyncWorker::class.java,
                6,
                TimeUnit.HOURS,
                5,
                TimeUnit.MINUTES
            )
            // KEEP leaves an already scheduled sync untouched, so its timing carries over across
            // restarts.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                "${SyncWorker::class.java.name}.periodic",
                    ExistingPeriodicWorkPolicy.KEEP, syncBuilder.build()
                )

            // 1天同步一次数据
            val periodic = PeriodicWorkRequest.Builder(
                ICalendarWorker::class.java,
                1,
                TimeUnit.DAYS,
                5,
                TimeUnit.MINUTES
            ).build()
            // REPLACE cancels and re-enqueues the iCalendar job on each boot, which restarts its
            // one-day period.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    ICalendarWorker::class.java.name,
                    ExistingPeriodicWorkPolicy.REPLACE, periodic
                )
            val preference = PreferenceManager.getDefaultSharedPreferences(context)

            // The reminder stays off unless the user has turned the preference on.
            val show = preference.getBoolean("key_daily_remind", false)
            RefreshWorker.enqueuePeriodicRefresh(context)
            if (show) {
                TodayInHistoryWorker.enqueueDailyReminder()
            }
        }
    }
}
