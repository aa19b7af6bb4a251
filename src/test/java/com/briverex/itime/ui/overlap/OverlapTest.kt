/*
 * Tests the two floating windows, a moment countdown and a focus timer, which are shown through
 * EasyFloat with the overlay permission granted and the Joda clock fixed. Each test finds the
 * floating view by its overlap's tag, then reads its text or acts on it by touch or click. The
 * teardown order matters: the focus clock is stopped before the store closes, and both windows are
 * dismissed and their singletons cleared, so the next test starts with none shown. A reflective
 * helper counts the coroutines running in an overlap's scope.
 */
package com.briverex.itime.ui.overlap

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.moment.MomentRepository
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.ui.focus.ClockWork
import com.lzf.easyfloat.EasyFloat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

/** The floating windows, with the overlay permission granted. */
@RunWith(RobolectricTestRunner::class)
class OverlapTest {
    /**
     * This is a var because the timer test moves it forward and fixes the Joda clock again.
     */
    private var now = DateTime(2026, 3, 10, 9, 0).millis

    @Before
    fun setUp() {
        ShadowSettings.setCanDrawOverlays(true)
        DateTimeUtils.setCurrentMillisFixed(now)
    }

    @After
    fun tearDown() {
        ClockWork.instance.listeners.clear()
        ClockWork.instance.stop()
        Thread.sleep(100) // a tick already under way ends before the store closes
        listOf(CountdownOverlap.getTag(), PomodoroOverlap.getTag()).forEach { EasyFloat.dismiss(it) }
        CountdownOverlap.clearInstance()
        PomodoroOverlap.clearInstance()
        idle()
        DateTimeUtils.setCurrentMillisSystem()
        DBBox.close()
    }

    /**
     * Five steps of 20 ms advance the main looper by 100 ms in all, which runs delayed tasks such
     * as window setup and view updates.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    /**
     * The !! calls throw if the window or view is not there yet. The timer test's polling loop
     * catches that.
     */
    private fun text(tag: String, id: Int) = EasyFloat.getFloatView(tag)!!.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun floatingCountdownShowsTheMomentAndATapMovesToTheNext() {
        DBBox.momentBox.removeAll()
        val (trip, exam) = listOf("Trip", "Exam").mapIndexed { i, n ->
            Moment().apply { name = n; solarDate = LocalDate.now().plusDays(10 + i); overlap = true }.also { MomentRepository.saveMoment(it) }
        }
        CountdownOverlap.getInstance().showMoment(trip)
        idle()
        assertEquals("Trip", text(CountdownOverlap.getTag(), R.id.tv_name))

        val area = EasyFloat.getFloatView(CountdownOverlap.getTag())!!.findViewById<View>(R.id.touch_area)!!
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, make one tap on the touch area.
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // The 400 ms idle lets delayed handling of the tap run before the shown moment is read
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        idle()
        assertEquals("Exam", text(CountdownOverlap.getTag(), R.id.tv_name))
        assertEquals(exam.id, CountdownOverlap.getInstance().showingEventId)
    }

    @Test
    fun floatingTimerFollowsTheRunningClockAndPausesIt() {
        PomodoroSceneRepository.clear()
        val scene = PomodoroScene().apply { name = "Reading"; icon = "R" }.also { PomodoroSceneRepository.save(it) }
        val clock = ClockWork.instance.apply { focusMode = 0; start(scene.id) }
        PomodoroOverlap.getInstance().showScene(scene)
        // Five minutes pass on the fixed clock, so the timer should then read 20:00.
        now += 5 * 60_000L
        DateTimeUtils.setCurrentMillisFixed(now)
        // Runs up to 60 rounds of a 50 ms sleep and an idle, waiting for a clock tick to show the
        // moved time. Once the text reads 20:00, the remaining rounds do nothing.
        repeat(60) { if (runCatching { text(PomodoroOverlap.getTag(), R.id.tv_time) }.getOrNull() != "20:00") { Thread.sleep(50); idle() } }
        // The scene label is the icon and the name joined by a space.
        assertEquals("R Reading", text(PomodoroOverlap.getTag(), R.id.tv_scene_name))
        assertEquals("20:00", text(PomodoroOverlap.getTag(), R.id.tv_time))

        EasyFloat.getFloatView(PomodoroOverlap.getTag())!!.findViewById<View>(R.id.btn_toggle)!!.performClick()
        assertTrue(clock.isPaused)
    }

    /** The screen-width polls the overlaps' scope runs. */
    private fun polls(overlap: BaseOverlap) =
        (BaseOverlap::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(overlap) as CoroutineScope)
            .coroutineContext[Job]!!.children.count()

    @Test
    fun floatingCountdownShownAgainPollsOnceAndStopsWhenDismissed() {
        DBBox.momentBox.removeAll()
        val trip = Moment().apply { name = "Trip"; solarDate = LocalDate.now().plusDays(10); overlap = true }.also { MomentRepository.saveMoment(it) }
        val overlap = CountdownOverlap.getInstance()
        overlap.showMoment(trip)
        overlap.showMoment(trip)
        idle()
        // Showing the same moment twice must still leave exactly one running poll.
        assertEquals(1, polls(overlap))
        overlap.dismiss()
        idle()
        // Dismissing must cancel that poll, so no child job is left.
        assertEquals(0, polls(overlap))
    }
}
