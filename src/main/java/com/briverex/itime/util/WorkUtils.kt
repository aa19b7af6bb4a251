/*
 * Wraps WorkManager scheduling of one-off workers, along with the repository checks that decide
 * whether background work still has anything to act on. enqueue adds independent runs that can
 * stack, while enqueueUnique keeps at most one pending run per worker class. getTodayMoments picks
 * moments due around now. hasAnyData chains the calendar, notification and shortcut counts, and
 * clears dynamic shortcuts as a side effect.
 */
package com.briverex.itime.util

import android.content.Context
import android.content.pm.ShortcutManager
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.repository.CalendarEventRepository
import com.briverex.itime.util.ext.getTargetDateTime
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.Hours
import org.joda.time.Seconds
import app.moment.MomentRepository

object WorkUtils {

    fun cancelWork(id: String) {
        LogUtils.d("cancelUniqueWork:$id")
        WorkManager.getInstance(Utils.getApp()).cancelUniqueWork(id)
    }

    fun <T : ListenableWorker> enqueueUnique(
        context: Context,
        cls: Class<T>,
        delayInMillis: Long = 0
    ) {
        val instance = WorkManager.getInstance(context)
        val request = OneTimeWorkRequest.Builder(cls).setInitialDelay(
            delayInMillis,
            TimeUnit.MILLISECONDS
        ).build()
        // The unique name is the worker's class name with REPLACE, so a second call discards the
        // pending request and restarts the delay; cancelWork(cls.name) cancels it.
        instance.enqueueUniqueWork(
            cls.name,
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    fun <T : ListenableWorker> enqueue(
        context: Context,
        cls: Class<T>,
        delayInMillis: Long = 0
    ) {
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequest.Builder(cls).setInitialDelay(
                delayInMillis,
                TimeUnit.MILLISECONDS
            ).build()
        )
    }

    // Unpaused moments whose target is less than an hour ahead or at most 300 seconds in the past.
    fun getTodayMoments(): List<Moment> {
        val now = DateTime.now()
        val moments = mutableListOf<Moment>()
        MomentRepository.findActiveNonTimeUsage().forEach {
            if (it.pauseAt == null) {
                val targetTime = it.getTargetDateTime()
                val hours = Hours.hoursBetween(now, targetTime).hours
                val seconds = Seconds.secondsBetween(now, targetTime).seconds
                // Hours truncates toward zero, so a target 59 min ahead gives 0 hours and is kept,
                // and 61 min gives 1 and is dropped. A target 4 min past gives -240 s and is kept,
                // while 6 min past gives -360 s and is dropped.
                if (hours == 0 && seconds >= -300) {
                    moments.add(it)
                }
            }
        }
        return moments
    }

    fun hasCalendarEvents(): Boolean {
        return CalendarEventRepository.count() != 0L
    }

    fun hasActiveNotifications(): Boolean {
        return MomentRepository.countActiveNotification() > 0L
    }

    fun hasAnyData(context: Context): Boolean {
        // Short-circuits, so shortcuts are only checked and cleared when there are no calendar
        // events and no active notifications.
        return hasCalendarEvents() || hasActiveNotifications() || clearShortcutsIfEmpty(context)
    }

    /**
     * Returns true while any shortcut moment exists. At zero it removes all dynamic shortcuts and
     * returns false, so hasAnyData then reports no data.
     */
    fun clearShortcutsIfEmpty(context: Context): Boolean {
        val count = MomentRepository.countShortcutAll()
        if (0L == count) {
            val shortcutManager: ShortcutManager = context.getSystemService(ShortcutManager::class.java)!!
            shortcutManager.removeAllDynamicShortcuts()
            return false
        }
        return true
    }
}
