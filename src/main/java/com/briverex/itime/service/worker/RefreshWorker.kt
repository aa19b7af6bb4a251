/*
 * Runs a periodic and on-demand background refresh: each run queues a chain of icon, calendar and
 * notification workers, brings back a started Pomodoro clock, redraws widgets and overlays, and
 * re-arms moment schedules and alarms. The companion object enqueues the worker either as a unique
 * 15-minute periodic job or as a unique one-time job, and both replace any earlier instance under
 * the same name. Inside doWork the steps run in order, and only the UI step switches to the main
 * thread before the repository work resumes.
 */
package com.briverex.itime.service.worker

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.briverex.itime.bean.Alarm
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.service.AppService
import com.briverex.itime.service.PomodoroService
import com.briverex.itime.ui.focus.ClockWork
import com.briverex.itime.ui.overlap.CountdownOverlap
import com.briverex.itime.ui.overlap.PomodoroOverlap
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.widget.WidgetTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.moment.AlarmRepository
import app.moment.MomentRepository
import app.moment.MomentService
import java.util.concurrent.TimeUnit

class RefreshWorker(val context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {
    val handler = Handler(context.mainLooper)

    private var pendingIntent: PendingIntent = ShareHelper.getForegroundPendingIntent(
        context, 803,
        Intent(context, AppService::class.java)
    )

    override suspend fun doWork() = coroutineScope {

        val iconWork = OneTimeWorkRequest.from(IconShortcutWorker::class.java)
        val calWork = OneTimeWorkRequest.from(CalenderWorker::class.java)
        val notifyWork = OneTimeWorkRequest.from(NotificationWorker::class.java)

        // The three workers run one after another in the order given; with WorkManager chaining, a
        // failed step makes the later ones fail without running.
        WorkManager.getInstance(context).beginWith(iconWork).then(calWork).then(notifyWork).enqueue()

        val clockWork = ClockWork.getInstance()
        // 重启服务
        if (clockWork.isStarted) {
            // 重启服务
            val count = PomodoroSceneRepository.count()
            // A started clock with no stored Pomodoro scenes has nothing to restore, so it is
            // stopped instead of launching the service.
            if (count > 0) {
                val serviceIntent = Intent(context, PomodoroService::class.java)
                serviceIntent.putExtra("action", PomodoroService.ACTION_RESTORE)
                context.startForegroundService(serviceIntent)
            } else {
                clockWork.stop()
            }
        }

        // Widget and overlay updates run on the main thread; the one-second delay suspends this
        // coroutine without blocking that thread.
        withContext(Dispatchers.Main) {
            delay(1000)

            // 更新小组件
            WidgetTools.updateAllWidget(context)
            PomodoroOverlap.getInstance().show()
            CountdownOverlap.getInstance().show()
        }

        MomentService.rescheduleEndedPeriodic()

        val alarms = AlarmRepository.findAll()
        // Alarms are rescheduled only when the moment they point to is still active; this loop
        // does nothing with the other alarms.
        alarms.forEach { alarm: Alarm ->
            val momentId = alarm.moment.targetId
            val isActive = MomentRepository.existsActiveById(momentId)
            if (isActive) AlarmRepository.schedule(alarm)
        }

        Result.success()
    }

    companion object {
        fun start(context: Context) = enqueuePeriodicRefresh(context)

        fun refreshNow(context: Context) = enqueueRefresh(context)

        fun enqueue(context: Context) = enqueueRefresh(context)

        /**
         * 每15分钟数据动态刷新
         */
        fun enqueuePeriodicRefresh(context: Context) {
            val workManager = WorkManager.getInstance(context)
            // Runs once in each 15-minute period, inside a 5-minute flex window at the end of that
            // period.
            val refreshWork = PeriodicWorkRequest
                .Builder(RefreshWorker::class.java, 15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                .build()
            // Keyed by the class name; REPLACE cancels any existing periodic refresh, so each call
            // restarts the schedule.
            workManager.enqueueUniquePeriodicWork(
                RefreshWorker::class.java.name, ExistingPeriodicWorkPolicy.REPLACE, refreshWork
            )
        }

        fun enqueueRefresh(context: Context) {
            val workManager = WorkManager.getInstance(context)
            val refreshWorker = OneTimeWorkRequest
                .Builder(RefreshWorker::class.java)
                .build()
            // With REPLACE, a refresh already queued under this name is cancelled in favour of the
            // new one.
            workManager.enqueueUniqueWork(
                "REFRESH_WORKER",
                ExistingWorkPolicy.REPLACE,
                refreshWorker
            )
        }
    }
}
