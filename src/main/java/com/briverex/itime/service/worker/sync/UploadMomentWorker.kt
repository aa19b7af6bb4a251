/*
 * Uploads locally changed moments to the server as a background WorkManager job, but only while an
 * account is logged in. Moments flagged in MomentRepository are converted to WebMoment and sent in
 * one batch through the injected MomentApi. On success each one is marked synced. On a
 * permission-deny error the refused moments are re-keyed and stay flagged.
 */
package com.briverex.itime.service.worker.sync

import account.AccountManager
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.api.result.WebMoment
import com.briverex.itime.api.service.MomentApi
import com.briverex.itime.util.ext.networkRequestWithCallbacks
import com.briverex.itime.util.ext.resetUuid
import kotlinx.coroutines.coroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.moment.MomentRepository

class UploadMomentWorker(val context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters), KoinComponent {
    private val momentApi: MomentApi by inject()

    override suspend fun doWork(): Result = coroutineScope {
        if (!AccountManager.isLoggedIn) return@coroutineScope Result.success()
        val moments = MomentRepository.findNeedingUpdate()
        if (moments.isEmpty()) return@coroutineScope Result.success()
        // The original list is kept because the success callback marks synced by these local
        // uuids, not by anything the server returns.
        val webMoments = moments.map { it.toWebMoment() }
        networkRequestWithCallbacks(
            { momentApi.uploadMoments(webMoments) },
            {
                moments.forEach { MomentRepository.markSynced(it.uuid) }
            },
            { error ->
                LogUtils.e("执行上传计时任务出错:${error.code}-${error.message}")
                // Moments the server refuses get a fresh uuid and are queued for upload again
                if (error.code == ResultError.CODE_PERMISSION_DENY) {
                    error.data?.forEach {
                        if (it is WebMoment) {
                            LogUtils.e("${it.name}-${it.uuid}")
                            // Refused entries without a uuid cannot be matched to a local record
                            // and are skipped.
                            if (!it.uuid.isNullOrEmpty()) {
                                MomentRepository.findByUuid(it.uuid)?.let { moment ->
                                    moment.resetUuid()
                                    moment.needUpdate = true
                                    MomentRepository.save(moment)
                                    LogUtils.i("新uuid:${moment.name}-${moment.uuid}")
                                }
                            }
                        }
                    }
                }
            }
        )
        // Every return path reports success, including after an upload error, so WorkManager never
        // retries this run and failed moments wait for the next scheduled run.
        Result.success()
    }
}
