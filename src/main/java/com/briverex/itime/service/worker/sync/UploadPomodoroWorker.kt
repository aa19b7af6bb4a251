/*
 * Uploads the focus scenes that need syncing, then the history records that need syncing, sending
 * each batch in one save request, and after a successful request saves every record of that batch
 * locally again. It runs only for a logged-in user and returns success in every path, so
 * WorkManager never schedules a retry. The scenes go before the histories, each in its own
 * request, so a failure in one batch does not stop the other. enqueue starts a one-time run with
 * no constraints.
 */
package com.briverex.itime.service.worker.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import account.AccountManager
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.api.PomodoroHistoryApi
import com.briverex.itime.api.PomodoroSceneApi
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.util.ext.networkRequest
import kotlinx.coroutines.coroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** Sends the focus scenes and history records that are not on the server yet, then marks them synced. */
class UploadPomodoroWorker(val appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params), KoinComponent {

    /**
     * The APIs are resolved lazily through Koin on first use, inside doWork.
     */
    private val sceneApi by inject<PomodoroSceneApi>()
    private val historyApi by inject<PomodoroHistoryApi>()

    override suspend fun doWork(): Result = coroutineScope {
        // Being logged out counts as success, so no retry follows.
        if (!AccountManager.isLoggedIn) return@coroutineScope Result.success()
        val scenes = PomodoroSceneRepository.findBySync()
        // Local records change only inside the second lambda, so when it does not run they are
        // left as they were.
        if (scenes.isNotEmpty()) networkRequest({ sceneApi.save(scenes) }, {
            // The flag is set on each scene before it is saved, so the stored row records the
            // upload.
            scenes.forEach { it.isSynced = true; PomodoroSceneRepository.save(it) }
            LogUtils.i("UploadPomodoroWorker scenes: ${scenes.size}")
        }, {}, false)
        val histories = PomodoroHistoryRepository.findNeedSync()
        if (histories.isNotEmpty()) networkRequest({ historyApi.save(histories) }, {
            histories.forEach { PomodoroHistoryRepository.save(it, false) }
            LogUtils.i("UploadPomodoroWorker histories: ${histories.size}")
        }, {}, false)
        // A failed request leaves the records marked, so the next sync sends them again.
        Result.success()
    }

    companion object {
        fun enqueue(context: Context) {
            // Each call enqueues a new, independent run; these are not unique requests, so
            // repeated calls can overlap.
            WorkManager.getInstance(context).enqueue(OneTimeWorkRequestBuilder<UploadPomodoroWorker>().build())
        }
    }
}
