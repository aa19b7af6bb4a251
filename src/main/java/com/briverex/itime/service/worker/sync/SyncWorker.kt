/*
 * Runs one full cloud sync when sync is enabled: it enqueues a fixed WorkManager chain of upload
 * and download workers, then records the current time as the last sync. Images upload first.
 * Moments, alerts, labels and pomodoros then download, and after that the remaining kinds upload,
 * with each step starting only after the one before it succeeds. Tags group the requests so they
 * can be queried or cancelled together.
 */
package com.briverex.itime.service.worker.sync

import android.content.Context
import androidx.concurrent.futures.await
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.briverex.itime.Preference
import config.SyncConfig
import kotlinx.coroutines.coroutineScope

class SyncWorker(
    val context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    private val uploadTag = "upload"

    private val downloadTag = "download"

    override suspend fun doWork(): Result = coroutineScope {
        // When sync is disabled, nothing is enqueued and lastSyncAt stays unchanged, yet the
        // worker still reports success.
        if (!SyncConfig.isSyncEnabled()) {
            return@coroutineScope Result.success()
        }
        val uploadImages = OneTimeWorkRequestBuilder<UploadImageWorker>()
            .addTag(uploadTag)
            .build()
        val uploadMoments = OneTimeWorkRequestBuilder<UploadMomentWorker>()
            .addTag(uploadTag)
            .build()
        val uploadLabels = OneTimeWorkRequestBuilder<UploadLabelWorker>()
            .addTag(uploadTag)
            .build()
        val uploadAlerts = OneTimeWorkRequestBuilder<UploadAlertWorker>()
            .addTag(uploadTag)
            .build()
        val downloadMoments = OneTimeWorkRequestBuilder<DownloadMomentWorker>()
            .addTag(downloadTag)
            .build()
        val downloadLabels = OneTimeWorkRequestBuilder<DownloadLabelWorker>()
            .addTag(downloadTag)
            .build()
        val downloadAlerts = OneTimeWorkRequestBuilder<DownloadAlertWorker>()
            .addTag(downloadTag)
            .build()
        val uploadPomodoros = OneTimeWorkRequestBuilder<UploadPomodoroWorker>()
            .addTag(downloadTag)
            .build()
        val downloadPomodoros = OneTimeWorkRequestBuilder<DownloadPomodoroWorker>()
            .addTag(downloadTag)
            .build()
        // Downloads run before uploads, so DownloadMomentWorker keeps local moments that still
        // need an update rather than deleting them.
        WorkManager.getInstance(context)
            .beginWith(uploadImages)
            .then(downloadMoments)
            .then(downloadAlerts)
            .then(downloadLabels)
            .then(downloadPomodoros)
            .then(uploadMoments)
            .then(uploadLabels)
            .then(uploadAlerts)
            .then(uploadPomodoros)
            .enqueue()
            .result
            .await()
        // Awaiting the operation result waits only until the chain is enqueued, not until its
        // workers finish, so this timestamp marks when the sync started.
        val now = org.joda.time.DateTime.now().millis
        var lastSyncAt by Preference("Wangie0g", now)
        lastSyncAt = now
        Result.success()
    }
}
