/*
 * Runs the ICS subscription refresh as a coroutine worker and reports success once subscribe
 * returns.
 */
package com.briverex.itime.service.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.briverex.itime.util.calendar.IcsSubscriptionUtil

class ICalendarWorker(val context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        IcsSubscriptionUtil.subscribe()
        return Result.success()
    }
}
