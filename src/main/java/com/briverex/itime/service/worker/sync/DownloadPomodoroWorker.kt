/*
 * Downloads a signed-in user's Pomodoro scenes and history from the server and reconciles them
 * with the local repositories. doWork launches one coroutine per data set in a shared scope and
 * returns success once both finish. A server scene replaces the local one only when it is newer,
 * while history rows are only inserted. In both passes, local rows missing from the server
 * response are deleted when their flags show they came from the server. The companion's enqueue
 * schedules one run.
 */
package com.briverex.itime.service.worker.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import account.AccountManager
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.Preference
import com.briverex.itime.api.PomodoroHistoryApi
import com.briverex.itime.api.PomodoroSceneApi
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.util.ext.networkRequestV3
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DownloadPomodoroWorker(
    val context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params), KoinComponent {

    /**
     * Koin resolves both APIs lazily on first use, through the KoinComponent interface.
     */
    private val sceneApi by inject<PomodoroSceneApi>()
    private val historyApi by inject<PomodoroHistoryApi>()

    override suspend fun doWork(): Result {
        return coroutineScope {
            // Signed-out users get success rather than failure, so WorkManager does not retry the
            // run.
            if (!AccountManager.isLoggedIn) {
                return@coroutineScope Result.success()
            }
            // -1 means no sync has happened yet
            val lastSyncAt by Preference("Wangie1g", -1L)
            // When no timestamp is stored, null is passed as updateAt; otherwise the stored value
            // is passed.
            val lastSync = if (lastSyncAt == -1L) {
                null
            } else {
                lastSyncAt
            }

            val downloadSceneJob = launch {
                networkRequestV3({ sceneApi.get() }, { result ->
                    val serverSceneList = result.data.data!!
                    for (scene in serverSceneList) {
                        // Set before saving so the deletion pass below treats these scenes as
                        // server-backed.
                        scene.isSynced = true
                        val localScene = PomodoroSceneRepository.get(scene.id!!)
                        if (localScene != null) {
                            // If the local copy was updated at 10:00 and the server copy at 10:05,
                            // the server scene is saved; equal times keep the local copy.
                            if (localScene.updateTime.isBefore(scene.updateTime)) {
                                PomodoroSceneRepository.save(scene!!)
                            }
                        } else {
                            PomodoroSceneRepository.save(scene!!)
                        }
                    }

                    // Runs after the save loop, so only scenes marked synced but absent from the
                    // server list are removed, and unsynced local scenes survive.
                    for (localScene in PomodoroSceneRepository.all()) {
                        val serverScene = serverSceneList.firstOrNull { it.id == localScene.id }
                        if (serverScene == null && localScene.isSynced) {
                            PomodoroSceneRepository.remove(localScene.id)
                        }
                    }
                }, { })
            }
            val downloadHistoryJob = launch {
                networkRequestV3({ historyApi.get(updateAt = lastSync) }, { result ->
                    val serverHistoryList = result.data.data!!
                    for (history in serverHistoryList) {
                        val localHistory = PomodoroHistoryRepository.get(history.id!!)
                        // Existing rows are never overwritten; only unknown ids are saved, with
                        // false as the second argument.
                        if (localHistory == null) {
                            PomodoroHistoryRepository.save(history!!, false)
                        }
                    }
                    for (localHistory in PomodoroHistoryRepository.all()) {
                        val serverHistory = serverHistoryList.firstOrNull { it.id == localHistory.id }
                        // Rows still flagged as needing upload are kept even when the server list
                        // lacks them.
                        if (serverHistory == null && !localHistory.isNeedSync) {
                            LogUtils.i("remove history ${localHistory.id}")
                            PomodoroHistoryRepository.removeById(localHistory.id)
                        }
                    }
                }, { })
            }
            // Joining both jobs makes the success result follow both downloads.
            downloadSceneJob.join()
            downloadHistoryJob.join()
            Result.success()
        }
    }

    companion object {
        fun enqueue(context: Context) {
            // Each call builds and enqueues a separate one-time request with no constraints.
            val workRequest = OneTimeWorkRequest.Builder(DownloadPomodoroWorker::class.java)
                .build()
            WorkManager.getInstance(context)
                .enqueue(workRequest)
        }
    }
}
