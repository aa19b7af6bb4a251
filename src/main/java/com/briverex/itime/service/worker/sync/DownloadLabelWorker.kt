/*
 * Downloads labels with their moments and merges them into local storage, matching labels by name
 * and moments by uuid. Missing records are created, and existing ones are reused unchanged.
 */
package com.briverex.itime.service.worker.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.api.service.LabelApi
import com.briverex.itime.bean.Label
import com.briverex.itime.util.ext.networkRequest
import kotlinx.coroutines.coroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.moment.LabelRepository
import app.moment.MomentRepository

class DownloadLabelWorker(
    val context: Context,
    workerParameters: WorkerParameters,
) : CoroutineWorker(context, workerParameters), KoinComponent {

    /**
     * LabelApi is resolved through Koin on first use.
     */
    private val labelApi by inject<LabelApi>()

    /**
     * Returns success after networkRequest returns, whether onSuccess or onError ran.
     */
    override suspend fun doWork(): ListenableWorker.Result = coroutineScope {
        networkRequest(
            onRequest = { labelApi.downloadLabels() },
            onSuccess = {
                it.data!!.forEach { webLabel ->
                    var label = Label()
                    // An unknown name starts a fresh label, while a known one loads the stored
                    // label and adds moments to it.
                    if (!LabelRepository.existsByName(webLabel.name)) {
                        label.name = webLabel.name
                    } else {
                        label = LabelRepository.findByName(webLabel.name)!!
                    }
                    webLabel.moments.forEach { webMoment ->
                        var moment = webMoment.toMoment()
                        if (!MomentRepository.existsByUuid(webMoment.uuid)) {
                            //若未存在，就保存到本地
                            MomentRepository.upsertMoment(moment)
                        } else {
                            // A locally stored moment is used instead of the downloaded copy, so
                            // server changes to it are not applied.
                            moment = MomentRepository.findByUuid(webMoment.uuid)!!
                        }
                        label.moments.add(moment)
                    }

                    // Each label is saved once, after its moments are stored and attached.
                    LabelRepository.upsertLabel(label)
                }
            },
            onError = {
                LogUtils.e("同步标签出错:${it.message}")
            }
        )
        ListenableWorker.Result.success()
    }
}
