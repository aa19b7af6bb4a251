/*
 * Pulls moments from the server and merges them into the local repository in three passes: it
 * updates local copies when the server's copy is newer, deletes local moments the server no longer
 * has, then inserts server moments that are missing locally. All of this runs in one launched
 * coroutine that doWork joins, so the worker reports success whatever happens inside it.
 */
package com.briverex.itime.service.worker.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.api.service.MomentApi
import event.BindEvent
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.moment.MomentRepository

class DownloadMomentWorker(
    val context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params),
    KoinComponent {

    private val momentApi: MomentApi by inject()

    override suspend fun doWork(): Result = coroutineScope {
        // Every failure path uses return@launch, which ends only this coroutine; join still
        // returns and doWork reports success, so a failed fetch never halts the sync chain, and
        // the refresh event is not posted.
        launch {
            // 1.拉取云端的日子
            val webMomentResponse = try { momentApi.getMoments() } catch (e: Exception) { LogUtils.e(e); return@launch }
            if (webMomentResponse.code != 0) {
                LogUtils.e(webMomentResponse.message)
                return@launch
            }
            // 时光用量类型的日子不添加到app中显示
            val serverMoments =
                webMomentResponse.data.filter { it.type != MomentType.TIME_USAGE }
            LogUtils.d("Server moments:${serverMoments.size}")
            // 2.对比本地的日子
            val localMoments = MomentRepository.findNotNeedingUpdate()
            // Example: local A has updateAt 10:00 and the server's A has 11:00, so A is rewritten
            // from the server; local B is not on the server, so B is deleted; server C is not
            // stored locally, so step 3 inserts C.
            for (localMoment in localMoments) {
                val serverMoment = serverMoments.firstOrNull { it.uuid == localMoment.uuid }
                if (serverMoment != null) {
                    // 服务器存在的日子
                    if (serverMoment.updateAt.isAfter(localMoment.updateAt)) {
                        // 服务器的内容比本地的还新
                        val updateMoment = localMoment.applyWebMoment(serverMoment)
                        MomentRepository.saveMoment(updateMoment, false)
                        LogUtils.i("Updated from cloud:${serverMoment.name}")
                    }
                } else {
                    // 服务器没有的日子
                    if (!localMoment.isNeedUpdate()) {
                        // 本地不需要更新的情况下删掉
                        MomentRepository.deleteMoment(localMoment)
                        LogUtils.i("Delete:${localMoment.name}")
                    }
                }
            }
            // 3.把云端新增的部分添加到本地
            for (serverMoment in serverMoments) {
                // This lookup runs after step 2, so updated moments are found and skipped, and
                // moments deleted in step 2 were absent from the server, so they cannot come back
                // here.
                if (MomentRepository.findByUuid(serverMoment.uuid) == null) {
                    MomentRepository.saveMoment(serverMoment.toMoment(), false)
                    LogUtils.i("Insert:${serverMoment.name}")
                }
            }
            // 通知刷新
            EventBus.getDefault().post(BindEvent(20))
        }.join()
        Result.success()
    }
}
