/*
 * Runs PomodoroClockActivity with a hand-built PomodoroService over the shared ClockWork singleton
 * and a Joda clock fixed at one instant. Time moves only when advanceMinutes shifts that instant,
 * so a 25-minute pomodoro runs out without waiting. Robolectric records started services instead
 * of delivering them, so tap forwards each started intent to the service, and waitFor idles the
 * main looper while the clock's ticks catch up. The singleton is reset before and after each test
 * because its listeners, mode and state outlive a test.
 */
package com.briverex.itime.ui.focus

import android.app.AlertDialog
import android.app.Application
import android.app.Notification
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.briverex.itime.R
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.service.PomodoroService
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor

/** The clock screen with its foreground service: start a scene's pomodoro, let it run out, commit or drop it. */
@RunWith(RobolectricTestRunner::class)
class PomodoroClockTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The instant the fixed Joda clock reads; advanceMinutes moves it forward.
     */
    private var now = DateTime(2026, 3, 10, 9, 0).millis
    private val clock get() = ClockWork.instance
    /**
     * Created directly rather than by the system; it only sees the intents tap hands it, and a
     * test may replace it with a new instance.
     */
    private lateinit var service: PomodoroService
    private lateinit var scene: PomodoroScene

    @Before
    fun setUp() {
        reset()
        // Robolectric has no ringtone to play at the end of a pomodoro: the phone is on vibrate.
        app.getSystemService(AudioManager::class.java)!!.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        DateTimeUtils.setCurrentMillisFixed(now)
        PomodoroSceneRepository.clear()
        // Saved before the screen opens so it has the id the "id" extra passes.
        scene = PomodoroScene().apply { name = "Reading"; icon = "*" }.also { PomodoroSceneRepository.save(it) }
        service = Robolectric.buildService(PomodoroService::class.java).create().get()
    }

    @After
    fun tearDown() {
        reset()
        Thread.sleep(100) // a tick already under way ends before the store closes
        // Without this, Joda time would stay frozen for tests that run after this class.
        DateTimeUtils.setCurrentMillisSystem()
        DBBox.close()
    }

    private fun reset() {
        // Listeners are dropped before stopping so an earlier test's activity or service is not
        // notified; focusMode 0 puts back the mode the countdown tests start in.
        clock.listeners.clear()
        clock.stop()
        clock.focusMode = 0
    }

    private fun open() = Robolectric.buildActivity(
        PomodoroClockActivity::class.java, Intent(app, PomodoroClockActivity::class.java).putExtra("id", scene.id)
    ).setup().get()

    private fun View.click(id: Int) = tap(findViewById(id)!!)

    /** Clicks [view], then hands the service the intents the click started, as the system would. */
    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every recorded start intent, one onStartCommand call each, until
        // nextStartedService returns null.
        while (true) service.onStartCommand(shadowOf(app).nextStartedService ?: break, 0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun advanceMinutes(minutes: Int) {
        // For example, 25 minutes moves the instant by 1,500,000 ms.
        now += minutes * 60_000L
        DateTimeUtils.setCurrentMillisFixed(now)
    }

    private fun waitFor(check: () -> Boolean) {
        // Up to 100 rounds of 50 ms, about five seconds; the final assert reports a check that
        // never came true.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(50) }
        assertTrue(check())
    }

    /** Starts a pomodoro from the clock screen and lets its 25 minutes run out: the commit dialog shows. */
    private fun runOutAPomodoro(): AlertDialog {
        open().window.decorView.click(R.id.btn_start_or_resume)
        // The countdown is 25 minutes because no PomoSettings are saved in this class.
        assertTrue(clock.isTicking)
        advanceMinutes(25)
        // isCommitHover turns true once the clock has seen the time run out and the commit dialog
        // is up.
        waitFor { clock.isCommitHover }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun aFinishedPomodoroCommittedSavesOneRecordForTheScene() {
        tap(runOutAPomodoro().getButton(AlertDialog.BUTTON_POSITIVE))
        // single() fails unless exactly one record was saved; a fresh record must have needSync
        // set.
        val saved = PomodoroHistoryRepository.findBySceneId(scene.id).single()
        assertEquals(25L, saved.duration.standardMinutes)
        assertTrue(saved.needSync)
    }

    @Test
    fun aDroppedPomodoroSavesNothing() {
        tap(runOutAPomodoro().getButton(AlertDialog.BUTTON_NEGATIVE))
        assertEquals(0, PomodoroHistoryRepository.findBySceneId(scene.id).size)
        assertFalse(clock.isStarted)
    }

    @Test
    fun stoppingAPomodoroEarlyAndSavingKeepsTheTimeSpent() {
        val root = open().window.decorView
        root.click(R.id.btn_start_or_resume)
        advanceMinutes(10)
        root.click(R.id.btn_stop)
        // Stopping a countdown early asks whether to save; the positive button keeps the ten
        // minutes spent.
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(listOf(10L), PomodoroHistoryRepository.findBySceneId(scene.id).map { it.duration.standardMinutes })
        assertFalse(clock.isStarted)
    }

    @Test
    fun countUpStopSavesOneRecord() {
        val root = open().window.decorView
        root.click(R.id.btn_mode)
        // btn_mode switches to counting up, where stopping saves the record at once without a
        // dialog.
        root.click(R.id.btn_start_or_resume)
        advanceMinutes(10)
        root.click(R.id.btn_stop)
        assertEquals(listOf(10L), PomodoroHistoryRepository.findBySceneId(scene.id).map { it.duration.standardMinutes })
        assertFalse(clock.isStarted)
    }

    @Test
    fun pauseStopsTheTime() {
        val root = open().window.decorView
        root.click(R.id.btn_start_or_resume)
        advanceMinutes(5)
        root.click(R.id.btn_pause_or_play)
        advanceMinutes(10)
        // Five minutes ran before the pause and the ten paused minutes do not count, so 25 − 5 =
        // 20:00; one more running minute gives 19:00.
        assertEquals("20:00", clock.timeString)
        root.click(R.id.btn_pause_or_play)
        advanceMinutes(1)
        assertEquals("19:00", clock.timeString)
    }

    @Test
    fun theServiceNotificationShowsTheRunningScene() {
        open().window.decorView.click(R.id.btn_start_or_resume)
        // The notification text follows the remaining time, so it is polled until the first tick
        // has posted it.
        waitFor { shadowOf(service).lastForegroundNotification?.extras?.getCharSequence(Notification.EXTRA_TEXT) == "25:00" }
        assertEquals("Reading", shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TITLE))
    }

    /** The system may end the service (its foreground time-out) while the clock runs on: a new one takes the commit. */
    @Test
    fun aPomodoroCommittedAfterTheServiceWasRecreatedIsSaved() {
        val dialog = runOutAPomodoro()
        // Ends the service as the system would on its foreground time-out, then builds a fresh one
        // before the commit is tapped, so the commit intent reaches the new instance.
        service.onTimeout(1)
        service.onDestroy()
        service = Robolectric.buildService(PomodoroService::class.java).create().get()
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(listOf(25L), PomodoroHistoryRepository.findBySceneId(scene.id).map { it.duration.standardMinutes })
    }

    @Test
    fun theIdleClockOpenedAgainForAnotherSceneShowsThatScene() {
        val writing = PomodoroScene().apply { name = "Writing"; icon = "W" }.also { PomodoroSceneRepository.save(it) }
        val screen = Robolectric.buildActivity(
            PomodoroClockActivity::class.java, Intent(app, PomodoroClockActivity::class.java).putExtra("id", scene.id)
        ).setup()
        // A second intent for another scene reaches the same activity while the clock is idle; the
        // title must follow the new id.
        screen.newIntent(Intent(app, PomodoroClockActivity::class.java).putExtra("id", writing.id))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Writing", screen.get().findViewById<TextView>(R.id.tv_title)!!.text.toString())
    }

    @Test
    fun theClosedClockScreenNoLongerFollowsTheRotation() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // With an accelerometer present the screen registers exactly one listener, and destroying
        // it must unregister that listener.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val screen = Robolectric.buildActivity(
            PomodoroClockActivity::class.java, Intent(app, PomodoroClockActivity::class.java).putExtra("id", scene.id)
        ).setup()
        assertEquals(1, sensors.listeners.size)
        screen.pause().stop().destroy()
        assertEquals(0, sensors.listeners.size)
    }
}
