package com.briverex.itime.util

import android.content.Context
import android.content.pm.ShortcutManager
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.k0_2
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.repository.CalendarEventRepository
import com.briverex.itime.util.ext.getTargetDateTime
import java.util.concurrent.TimeUnit
import org.joda.time.c
import org.joda.time.n_2
import org.joda.time.p0_2
import app.moment.MomentRepository

object WorkUtils {

    fun cancelWork(id: String) {
        k0_2.l("cancelUniqueWork:$id")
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
        instance.enqueueUniqueWork(
            request.javaClass.name,
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    /**
     * Not unique: each call adds another independent request.
     */
    fun <T : ListenableWorker> enqueue3(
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

    // Unpaused moments on the same day whose target is at most 300 minutes in the past.
    fun getTodayMoments(): List<Moment> {
        val todayStart = c.m1()
        val temp = mutableListOf<Moment>()
        MomentRepository.findActiveNonTimeUsage().forEach {
            // Paused moments are never included.
            if (it.pauseAt == null) {
                val targetTime = it.getTargetDateTime()
                val days = n_2.J0(todayStart, targetTime).H0()
                val minutes = p0_2.a1(todayStart, targetTime).H0()
                if (days == 0 && minutes >= -300) {
                    temp.add(it)
                }
            }
        }
        return temp
    }

    fun hasCalendarEvents(): Boolean {
        return CalendarEventRepository.count() != 0L
    }

    fun hasSyncedData(): Boolean {
        return MomentRepository.countActiveNotification() > 0L
    }

    fun hasAnyData(context: Context): Boolean {
        // Short-circuits, so shortcuts are only checked and cleared when there are no calendar
        // events and no synced data.
        return hasCalendarEvents() || hasSyncedData() || clearShortcutsIfEmpty(context)
    }

    fun clearShortcutsIfEmpty(context: Context): Boolean {
        val moments = MomentRepository.countShortcutAll()
        // With no shortcut moments, every dynamic shortcut is removed and the result counts as no
        // data.
        if (0L == moments) {
            // The non-null assertion throws if the service is unavailable. ShortcutManager needs
            // API 25.
            val shortcutManager: ShortcutManager = context.getSystemService(ShortcutManager::class.java)!!
            shortcutManager.removeAllDynamicShortcuts()
            return false
        }
        return true
    }
}
