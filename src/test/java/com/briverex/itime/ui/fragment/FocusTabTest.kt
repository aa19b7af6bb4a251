/*
 * Opens MainActivity on its focus tab with a chosen set of scenes and checks what
 * PomodoroSceneListFragment's list and buttons do: the play button starts the clock for a scene,
 * the add button opens the scene web page, and once five scenes exist the add button shows a
 * TipDialog instead.
 */
package com.briverex.itime.ui.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briverex.itime.R
import com.briverex.itime.activity.MainActivity
import com.briverex.itime.activity.web.VueActivity
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.ui.dialog.TipDialog
import com.briverex.itime.ui.focus.PomodoroClockActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launcher's focus tab: its scene list, the play button, and the add button with the free cap. */
@RunWith(RobolectricTestRunner::class)
class FocusTabTest {
    @After
    fun closeStore() = DBBox.close()

    /**
     * Twenty idle rounds with short sleeps give background loading time to post its results to the
     * main thread.
     */
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /**
     * Replaces all saved scenes with one per name, switches the bottom navigation to the focus
     * tab, and returns the activity with the list fragment's root view.
     */
    private fun openFocusTab(vararg names: String): Pair<MainActivity, View> {
        PomodoroSceneRepository.clear()
        names.forEach { PomodoroSceneRepository.save(PomodoroScene().apply { name = it; icon = "*" }) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.tab_focus
        idle()
        // single() fails unless exactly one list fragment is attached.
        val tab = activity.supportFragmentManager.fragments.filterIsInstance<PomodoroSceneListFragment>().single().requireView()
        // The list only creates row views after an explicit measure and layout.
        tab.findViewById<RecyclerView>(R.id.recycler_view)!!.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        idle()
        return activity to tab
    }

    @Test
    fun focusTabListsTheScenesAndPlayOpensTheClock() {
        val (activity, tab) = openFocusTab("Reading")
        // With a single scene, the first tv_name found belongs to that scene's row.
        assertEquals("Reading", tab.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        tab.findViewById<View>(R.id.btn_start)!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PomodoroClockActivity::class.java.name, started.component!!.className)
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(PomodoroSceneRepository.all().single().id, started.getLongExtra("id", -1))
    }

    @Test
    fun addOpensTheSceneWebPage() {
        val (activity, tab) = openFocusTab("Reading")
        tab.findViewById<View>(R.id.fab)!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VueActivity::class.java.name, started.component!!.className)
        assertEquals("/pomodoro/scene/add", started.getStringExtra("path"))
    }

    @Test
    fun aSixthSceneIsRefusedForAFreeUser() {
        // Five saved scenes reach the cap, so the add button shows a TipDialog and starts no
        // activity.
        val (activity, tab) = openFocusTab("1", "2", "3", "4", "5")
        tab.findViewById<View>(R.id.fab)!!.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is TipDialog)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
