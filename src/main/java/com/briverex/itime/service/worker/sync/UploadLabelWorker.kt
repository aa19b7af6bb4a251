/*
 * Runs as a WorkManager background job that pushes every stored label to the server, converting
 * them with toWebLabels and sending them through LabelApi.
 */
package com.briverex.itime.service.worker.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import account.AccountManager
import app.moment.LabelRepository
import com.briverex.itime.api.service.LabelApi
import com.briverex.itime.util.ext.networkRequestV2
import com.briverex.itime.util.toWebLabels
import kotlinx.coroutines.coroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UploadLabelWorker(
    val appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters), KoinComponent {

    /**
     * This is a lazy Koin lookup, so it is only resolved when an upload is actually attempted,
     * after both early returns.
     */
    private val labelApi: LabelApi by inject()

    // Uploads all local labels when the account check passes; always reports success.
    override suspend fun doWork(): Result = coroutineScope {
        if (!AccountManager.isLoggedIn) return@coroutineScope Result.success()
        val localLabels = LabelRepository.getAllLabels()
        // An empty label list returns here, before any conversion or network call.
        if (localLabels.isEmpty()) return@coroutineScope Result.success()
        val upload = localLabels.toWebLabels()
        networkRequestV2({ labelApi.uploadLabels(upload) })
        Result.success()
    }
}
