/*
 * Drives SyncWorker end to end under Robolectric against TestBackend. It checks four things: a
 * moment with its label and alarm goes up and comes back into a wiped store, the later updateAt
 * wins, a server-side delete survives an older local edit, and nothing is sent while logged out.
 * setUp clears the moment, label and alarm boxes, lets the app's start-up work settle, then
 * re-initialises WorkManager on the shared single-thread executor. Every test then calls sync(),
 * which enqueues SyncWorker and polls until it is finished, and when signed in also until the work
 * tagged "upload" and "download" is finished. Each test signs up a different number.
 */
package com.briverex.itime.service.worker.sync

import account.AccountManager
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.moment.AlarmRepository
import app.moment.MomentRepository
import com.blankj.utilcode.util.Utils
import com.briverex.itime.TestMyApplication
import com.briverex.itime.api.TestBackend
import com.briverex.itime.api.service.MomentApi
import com.briverex.itime.bean.Alarm
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Declared with get(), so TestBackend.v1 is called on each use rather than once at
     * construction, which is after the test has signed up.
     */
    private val momentApi get() = TestBackend.v1(MomentApi::class.java)

    companion object {
        /** One worker thread for every test: an executor dropped with an earlier WorkManager gets shut down. */
        private val background = Executors.newSingleThreadExecutor()
    }

    @Before
    fun setUp() {
        Utils.init(context)
        wipeLocal()
        TestMyApplication.settleStartWork(context)
        // WorkManager.initialize refuses a second initialisation, so the earlier instance is reset
        // first; the new one runs both its work and its internal tasks on the shared executor.
        TestMyApplication.resetWorkManager()
        WorkManager.initialize(context, Configuration.Builder().setExecutor(background).setTaskExecutor(background).build())
    }

    @After
    fun closeStore() = DBBox.close()

    /**
     * Also used in the middle of a test, so the next sync finds an empty local store as a fresh
     * install would.
     */
    private fun wipeLocal() {
        DBBox.momentBox.removeAll(); DBBox.labelBox.removeAll(); DBBox.alarmBox.removeAll()
    }

    /** Runs SyncWorker as the profile's sync row does and waits for the chain it enqueues. */
    private fun sync() {
        val wm = WorkManager.getInstance(context)
        val request = OneTimeWorkRequest.from(SyncWorker::class.java)
        // result.get() blocks only until the enqueue itself is recorded, not until the work has
        // run.
        wm.enqueue(request).result.get()
        // An empty list counts as not done, so polling goes on until the chained work has actually
        // been enqueued, not just until none exists.
        fun done(tag: String) = wm.getWorkInfosByTag(tag).get().let { it.isNotEmpty() && it.all { w -> w.state.isFinished } }
        // Up to 500 rounds with 20 ms sleeps, about 10 s plus idling time, before the
        // AssertionError below.
        repeat(500) {
            // Runs whatever has been posted to the main looper, which Robolectric holds until
            // idled.
            shadowOf(Looper.getMainLooper()).idle()
            // When logged out no upload or download work is expected, so only SyncWorker itself
            // has to finish.
            if (wm.getWorkInfoById(request.id).get()!!.state.isFinished && (!AccountManager.isLoggedIn || done("upload") && done("download"))) return
            Thread.sleep(20)
        }
        throw AssertionError("the sync did not finish")
    }

    /**
     * Dated 10 days ahead with needUpdate set, which marks the moment as waiting to be uploaded.
     */
    private fun moment(name: String) = Moment().apply {
        this.name = name; solarDate = LocalDate.now().plusDays(10); needUpdate = true
    }.also { MomentRepository.saveMoment(it) }

    @Test
    fun aMomentWithItsLabelAndAlarmReachesASecondInstall() {
        TestBackend.signUp("13500135001")
        val trip = moment("Trip")
        // The label is linked from its own moments list, and the alarm below is linked through
        // moment.target; both links must survive the round trip.
        Label(name = "travel").also { it.moments.add(trip); DBBox.labelBox.put(it) }
        AlarmRepository.save(Alarm(Duration.standardHours(1), "pack").apply { moment.target = trip })
        sync()
        assertEquals(listOf("Trip"), runBlocking { momentApi.getMoments() }.data.map { it.name })

        // After wiping, the second sync can only fill the store from the server download.
        wipeLocal()
        sync()
        val copy = MomentRepository.findByUuid(trip.uuid)!!
        assertEquals("Trip", copy.name)
        assertEquals(trip.solarDate, copy.solarDate)
        // Finds the labels whose moments include the trip's uuid; exactly one, named "travel", is
        // expected.
        assertEquals(listOf("travel"), DBBox.labelBox.all.filter { l -> l.moments.any { it.uuid == trip.uuid } }.map { it.name })
        assertEquals("pack", AlarmRepository.findAll().single { it.moment.target.uuid == trip.uuid }.content)
    }

    @Test
    fun theNewerUpdateWins() {
        TestBackend.signUp("13500135002")
        val trip = moment("Trip")
        sync()
        // An updateAt five minutes ahead makes the server copy newer than the local one, so the
        // next download should overwrite the name.
        val web = MomentRepository.findByUuid(trip.uuid)!!.toWebMoment().apply { name = "Trip to Rome"; updateAt = DateTime.now().plusMinutes(5) }
        assertTrue(runBlocking { momentApi.uploadMoments(listOf(web)) }.isOK())
        sync()
        assertEquals("Trip to Rome", MomentRepository.findByUuid(trip.uuid)!!.name)
    }

    @Test
    fun aMomentDeletedElsewhereStaysDeleted() {
        TestBackend.signUp("13500135003")
        val trip = moment("Trip")
        sync()
        // Marks the server copy deleted, again with a later updateAt than the local copy.
        val web = MomentRepository.findByUuid(trip.uuid)!!.toWebMoment().apply { deleteAt = DateTime.now(); updateAt = DateTime.now().plusMinutes(5) }
        assertTrue(runBlocking { momentApi.uploadMoments(listOf(web)) }.isOK())
        sync()
        val local = MomentRepository.findByUuid(trip.uuid)!!
        assertNotNull(local.deleteAt)
        // Undeletes locally but with updateAt a day back; because this edit is older than the
        // server's delete, the server copy must stay deleted after syncing.
        local.apply { name = "old edit"; deleteAt = null; needUpdate = true; updateAt = DateTime.now().minusDays(1) }.also { MomentRepository.saveMoment(it, false) }
        sync()
        // single() also checks that the account holds exactly one moment.
        assertNotNull(runBlocking { momentApi.getMoments() }.data.single().deleteAt)
    }

    @Test
    fun aSyncWhileLoggedOutSendsNothing() {
        // Logs out before creating the moment, so the sync runs with no account.
        AccountManager.logout()
        val trip = moment("Trip")
        sync()
        assertTrue(MomentRepository.findByUuid(trip.uuid)!!.needUpdate)
        // No work tagged "upload" was enqueued at all, not even one that did nothing.
        assertTrue(WorkManager.getInstance(context).getWorkInfosByTag("upload").get().isEmpty())
        // The sign-up comes only after the sync, so the server read shows that nothing reached
        // this account.
        TestBackend.signUp("13500135004")
        assertTrue(runBlocking { momentApi.getMoments() }.data.isEmpty())
    }
}
