/*
 * Checks that UploadPomodoroWorker sends unsynced pomodoro scenes and histories to TestBackend
 * when signed in, and leaves them untouched when signed out. setUp swaps in a fresh WorkManager on
 * a shared single-thread executor. It clears the scenes and seeds scene 777 marked unsynced, plus
 * one 25-minute history pointing at it. upload() enqueues the worker through its own enqueue
 * helper and polls the work tagged with the worker's class name. tearDown logs out and closes the
 * store.
 */
package com.briverex.itime.service.worker.sync

import account.AccountManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.briverex.itime.TestMyApplication
import com.briverex.itime.api.PomodoroHistoryApi
import com.briverex.itime.api.PomodoroSceneApi
import com.briverex.itime.api.TestBackend
import com.briverex.itime.bean.PomodoroHistory
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import com.briverex.itime.db.repository.PomodoroSceneRepository
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class UploadPomodoroWorkerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        TestMyApplication.resetWorkManager()
        WorkManager.initialize(context, Configuration.Builder().setExecutor(background).setTaskExecutor(background).build())
        PomodoroSceneRepository.clear()
        // isSynced false puts the scene among those the worker should upload.
        PomodoroSceneRepository.save(PomodoroScene().apply { id = 777; name = "Reading"; isSynced = false })
        PomodoroHistoryRepository.save(PomodoroHistory().apply {
            // The history starts 25 minutes ago and lasts 25 minutes; the server read later
            // expects the value 25.
            id = 1773130000000; sceneId = 777; startTime = DateTime.now().minusMinutes(25); duration = Duration.standardMinutes(25)
        })
    }

    @After
    fun tearDown() {
        AccountManager.logout()
        DBBox.close()
    }

    companion object {
        /**
         * Static, so every test's WorkManager uses the same single thread.
         */
        private val background = Executors.newSingleThreadExecutor()
    }

    private fun upload() {
        UploadPomodoroWorker.enqueue(context)
        val wm = WorkManager.getInstance(context)
        // Up to 200 polls 25 ms apart; on timeout it returns without throwing, leaving the asserts
        // to fail. all{} is true for an empty list, and a FAILED state keeps it polling until the
        // limit.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (wm.getWorkInfosByTag(UploadPomodoroWorker::class.java.name).get().all { it.state == WorkInfo.State.SUCCEEDED }) return
            Thread.sleep(25)
        }
    }

    @Test
    fun unsyncedScenesAndHistoryGoToTheServerWhenLoggedIn() {
        TestBackend.signUp("13800138071")
        upload()
        // The scene is flagged as synced, and no history is left waiting to sync.
        assertTrue(PomodoroSceneRepository.get(777)!!.isSynced)
        assertEquals(0, PomodoroHistoryRepository.findNeedSync().size)
        // Reads back from the server through the APIs registered in Koin; data.data holds the
        // list.
        val koin = GlobalContext.get()
        assertEquals(listOf("Reading"), runBlocking { koin.get<PomodoroSceneApi>().get() }.data.data.map { it.name })
        assertEquals(listOf(25L), runBlocking { koin.get<PomodoroHistoryApi>().get() }.data.data.map { it.duration.standardMinutes })
    }

    @Test
    fun nothingIsSentWhileLoggedOut() {
        // Logs out at the start, so the test does not depend on a sign-in left over from
        // elsewhere.
        AccountManager.logout()
        upload()
        assertFalse(PomodoroSceneRepository.get(777)!!.isSynced)
        assertEquals(1, PomodoroHistoryRepository.findNeedSync().size)
    }
}
