/*
 * Sets the focus, break and auto-start controls of FocusSettingsActivity, presses its action
 * button and checks that PomoSettings holds the choices and the screen finished with RESULT_OK.
 */
package com.briverex.itime.ui.focus

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import com.briverex.itime.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FocusSettingsTest {
    @Test
    fun saveKeepsTheChosenLengthsForTheNextPomodoro() {
        val activity = Robolectric.buildActivity(FocusSettingsActivity::class.java).setup().get()
        // Each setting row is an included layout, so its seekbar is found by the shared inner id
        // under the row's own id.
        fun View.seekBar() = findViewById<SeekBar>(R.id.settings_seekbar)!!
        activity.findViewById<View>(R.id.focus_duration_seekbar)!!.seekBar().progress = 40
        activity.findViewById<View>(R.id.break_duration_seekbar)!!.seekBar().progress = 10
        activity.findViewById<View>(R.id.auto_start_switch)!!.findViewById<CompoundButton>(R.id.settings_switch)!!.isChecked = true
        activity.findViewById<View>(R.id.action_button)!!.performClick()

        // getInstance returns the saved values, the same source newPomo takes the next pomodoro's
        // length from.
        val saved = PomoSettings.getInstance()
        assertEquals(listOf(40, 10), listOf(saved.pomoMinutes, saved.shortBreakMinutes))
        assertTrue(saved.isAutoNext)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
