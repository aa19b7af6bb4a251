package com.briverex.itime.service.worker.sync

import android.content.Context
import com.briverex.itime.util.WorkUtils

/** Asks for a cloud sync soon after a change (SyncWorker; it does nothing while logged out). */
class SyncScheduler(private val context: Context) {
    fun schedule() = WorkUtils.enqueueUnique(context, SyncWorker::class.java, 3_000)
}
