/*
 * Drives AddActivity against the real moment store, which each test starts empty and closes
 * afterwards. open builds the activity with the given extras and drains the main looper. save
 * types a name, clicks save and drains the looper again. The tests then read the outcome from
 * MomentRepository, from whether the activity is finishing, and from started activities, toasts or
 * dialogs.
 */
package com.briverex.itime.activity

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import org.joda.time.LocalDate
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The add/edit form, opened as the home list's type chooser opens it (extra "type") or for an edit (extra "id"). */
@RunWith(RobolectricTestRunner::class)
class AddMomentTest {
    @Before
    fun emptyStore() = DBBox.momentBox.removeAll()

    @After
    fun closeStore() = DBBox.close()

    /**
     * setup() takes the activity to resumed. Idling afterwards runs work it posted while starting,
     * so the form is ready before a test touches it.
     */
    private fun open(extras: Intent.() -> Unit) = Robolectric.buildActivity(
        AddActivity::class.java, Intent(ApplicationProvider.getApplicationContext(), AddActivity::class.java).apply(extras)
    ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun AddActivity.save(name: String) {
        findViewById<EditText>(R.id.et_name)!!.setText(name)
        findViewById<android.view.View>(R.id.btn_save)!!.performClick()
        // Drains what the save click posted, so assertions see the stored moment and any toast or
        // started activity.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun newCountdownIsSavedAndOpensItsDetail() {
        val activity = open { putExtra("type", MomentType.COUNTDOWN.name) }
        activity.save("Trip")
        // single() also asserts that exactly one moment was stored.
        val trip = MomentRepository.getAllMoments().single()
        assertEquals("Trip", trip.name)
        assertEquals(MomentType.COUNTDOWN, trip.type)
        assertTrue(trip.uuid.isNotEmpty())
        assertTrue(activity.isFinishing)
        assertEquals(MomentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun editByIdRenamesTheStoredMoment() {
        // The moment is saved before the form opens, so it has the id that the "id" extra carries.
        val trip = Moment().apply { name = "Trip"; solarDate = LocalDate.now().plusDays(3) }.also { MomentRepository.saveMoment(it) }
        open { putExtra("id", trip.id) }.save("Holiday")
        assertEquals(listOf("Holiday"), MomentRepository.getAllMoments().map { it.name })
    }

    @Test
    fun sixthActiveMomentOfAFreeUserIsRefused() {
        // Five future moments are stored first. Saving a sixth must leave countActive at 5 and
        // keep the form open.
        repeat(5) { i -> MomentRepository.saveMoment(Moment().apply { name = "m$i"; solarDate = LocalDate.now().plusDays(3) }) }
        val activity = open { putExtra("type", MomentType.COUNTDOWN.name) }
        activity.save("Sixth")
        assertEquals(5L, MomentRepository.countActive())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun blankNameIsRefused() {
        val activity = open { putExtra("type", MomentType.ANNIVERSARY.name) }
        // A name made only of spaces counts as blank: nothing is stored and the empty-title toast
        // is shown.
        activity.save("  ")
        assertEquals(0, MomentRepository.getAllMoments().size)
        assertEquals(activity.getString(R.string.error_empty_title), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun longPressOnTheDateRowOpensTheCalculatorAlone() {
        val row = open { putExtra("type", MomentType.COUNTDOWN.name) }.findViewById<View>(R.id.rlt_date)!!
        // Down at 0 ms, one second of looper time, then up at 1000 ms. This is longer than a long
        // press takes, so the long press fires, and the up event must not also open the date
        // picker.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog) // the date calculator
        assertFalse(ShadowDialog.getShownDialogs().any { it is android.app.AlertDialog }) // the date picker
    }
}
