/*
 * Builds one alert entry for each stored alarm whose linked moment can still be found, then sends
 * all of them to the server in a single request and reports success to WorkManager.
 */
package com.briverex.itime.service.worker.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.moment.AlarmRepository
import app.moment.MomentRepository
import com.briverex.itime.api.result.WebMomentAlert
import com.briverex.itime.api.service.AlertApi
import com.briverex.itime.util.ext.networkRequest
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.coroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UploadAlertWorker(val appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params), KoinComponent {

    private val alertApi by inject<AlertApi>()

    override suspend fun doWork(): Result = coroutineScope {
        val alerts = mutableListOf<WebMomentAlert>()
        AlarmRepository.findAll().forEach { alarm ->
            val moment = MomentRepository.findById(alarm.moment.targetId)
            // Alarms whose moment is no longer found are skipped, so the upload can hold fewer
            // entries than there are alarms.
            if (moment != null) {
                val webMomentAlert = WebMomentAlert()
                webMomentAlert.content = alarm.content
                webMomentAlert.duration = alarm.duration
                // The alert refers to its moment by uuid rather than by the local targetId used in
                // the lookup above.
                webMomentAlert.momentUuid = moment.uuid
                alerts.add(webMomentAlert)
            }
        }

        networkRequest({
            alertApi.uploadAlerts(alerts)
        }, {
            LogUtils.i("UploadAlertWorker OK")
        }, {}, false)

        // Success is returned whatever the request did, since the error callback is empty, so
        // WorkManager does not retry this work.
        Result.success()
    }
}
