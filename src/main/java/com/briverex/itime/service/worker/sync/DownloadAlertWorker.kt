/*
 * Downloads alerts from the server in a background job and stores each one as a local Alarm linked
 * to the moment it names. The first lambda passed to networkRequestV2 makes the request, the
 * second handles the response and the third logs the error. The response handler looks up both the
 * moment and any existing alarm by moment UUID. The job ends with success either way.
 */
package com.briverex.itime.service.worker.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.api.service.AlertApi
import com.briverex.itime.bean.Alarm
import com.briverex.itime.util.ext.networkRequestV2
import app.moment.AlarmRepository
import app.moment.MomentRepository
import kotlinx.coroutines.coroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DownloadAlertWorker(val context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    /**
     * Resolved lazily from Koin on first use inside doWork.
     */
    private val alertApi: AlertApi by inject()

    override suspend fun doWork(): ListenableWorker.Result {
        return coroutineScope {
            networkRequestV2({
                alertApi.downloadAlerts()
            }, { success ->
                val alerts = success.data
                LogUtils.i("同步提醒：${alerts.size}个")

                for (alert in alerts) {
                    val existingMoment =
                        MomentRepository.findByUuid(alert.momentUuid)
                    val existingAlert =
                        AlarmRepository.findByMomentUuid(alert.momentUuid)
                    // Only add an alarm for a moment that exists locally and has none yet
                    if (existingAlert == null && existingMoment != null) {
                        // An alert whose moment already has an alarm is skipped, not merged, so
                        // later server changes to duration or content never reach it.
                        val alarm = Alarm()
                        alarm.moment.target = existingMoment
                        alarm.duration = alert.duration
                        alarm.content = alert.content
                        AlarmRepository.save(alarm)
                    }
                }
            }, {
                LogUtils.d("同步提醒失败：${it.message}")
            })
            // No failure or retry result is returned, so WorkManager does not reschedule the job
            // after a failed download.
            ListenableWorker.Result.success()
        }
    }
}
