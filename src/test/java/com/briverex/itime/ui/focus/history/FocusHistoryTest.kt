/*
 * Fills the pomodoro history store, opens FocusHistoryActivity for one scene and checks that its
 * list shows only that scene's records newest first, and that confirming a row's delete removes it
 * from both the list and the store.
 */
package com.briverex.itime.ui.focus.history

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.briverex.itime.R
import com.briverex.itime.bean.PomodoroHistory
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import org.joda.time.DateTime
import org.joda.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FocusHistoryTest {
    @After
    fun closeStore() = DBBox.close()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun historyListsTheScenesRecordsNewestFirstAndDeletesOne() {
        PomodoroHistoryRepository.clear()
        // Scene 2 gets 25 minutes; scene 1 gets 40 and then 15, each record starting a day after
        // the one before, so scene 1's newest record is the 15-minute one.
        listOf(25L to 2L, 40L to 1L, 15L to 1L).forEachIndexed { i, (minutes, scene) ->
            PomodoroHistoryRepository.save(PomodoroHistory().apply {
                id = 1000L + i; sceneId = scene; startTime = DateTime(2026, 3, 10 + i, 9, 0); duration = Duration.standardMinutes(minutes)
            })
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), FocusHistoryActivity::class.java).putExtra("id", 1L)
        val activity = Robolectric.buildActivity(FocusHistoryActivity::class.java, intent).setup().get()
        idle()
        // Robolectric does not lay the list out by itself; measuring and laying out makes the
        // RecyclerView create its row views.
        val list = activity.findViewById<RecyclerView>(R.id.history_list)!!.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        fun durations() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_duration)!!.text.toString() }
        assertEquals(listOf(activity.getString(R.string.how_many_minuts, "15"), activity.getString(R.string.how_many_minuts, "40")), durations())

        list.getChildAt(0).findViewById<View>(R.id.btn_delete)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Laid out again so the rows reflect the adapter after the deletion.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        assertEquals(listOf(activity.getString(R.string.how_many_minuts, "40")), durations())
        // Sorted so the order all() returns does not matter; the other scene's 25-minute record
        // must survive.
        assertEquals(listOf(25L, 40L), PomodoroHistoryRepository.all().map { it.duration.standardMinutes }.sorted())
    }
}
