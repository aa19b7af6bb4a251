/*
 * Checks two home-list behaviours against a Robolectric store. Toggling a label through LabelModel
 * narrows the moments that MomentModel returns to that label, and toggling it again brings all of
 * them back. TodayInHistoryViewModel lists only moments that fall on today's day in earlier years.
 * Each test starts with empty moment and label boxes, and the store is closed afterwards.
 */
package com.briverex.itime.ui

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.model.LabelModel
import com.briverex.itime.bean.model.MomentModel
import com.briverex.itime.db.DBBox
import com.briverex.itime.ui.inhistory.TodayInHistoryViewModel
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeListTest {

    @Before
    fun emptyStore() {
        DBBox.momentBox.removeAll()
        DBBox.labelBox.removeAll()
    }

    @After
    fun closeStore() = DBBox.close()

    /**
     * Saves a moment dated three days ahead by default, optionally linked to one label.
     */
    private fun moment(name: String, date: LocalDate = LocalDate.now().plusDays(3), label: Label? = null) =
        Moment().apply {
            this.name = name
            solarDate = date
            label?.let { labels.add(it) }
        }.also { MomentRepository.saveMoment(it) }

    @Test
    fun toggledLabelNarrowsTheListAndTogglingItOffShowsAllAgain() {
        val work = Label(name = "work").also { DBBox.labelBox.put(it) }
        moment("report", label = work)
        moment("trip")
        val labels = LabelModel(ApplicationProvider.getApplicationContext())
        fun shownNames(): List<String> {
            shadowOf(Looper.getMainLooper()).idle()
            // Builds the query from whatever LabelModel currently holds as selected.
            val ids = labels.selectedLabelData.value!!.map { it.id }.toLongArray()
            // observeForever keeps the LiveData active without a lifecycle owner, so it delivers a
            // value.
            val live = MomentModel().getMomentsLiveData(ids).also { it.observeForever {} }
            // Waits up to 50 × 20 ms for the first value, idling the main looper each time so a
            // posted result can arrive.
            repeat(50) { if (live.value == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
            return live.value!!.map { it.name }.sorted()
        }

        labels.toggleLabel(work)
        assertEquals(listOf("report"), shownNames())
        labels.toggleLabel(work)
        assertEquals(listOf("report", "trip"), shownNames())
    }

    @Test
    fun todayInHistoryListsOnlyThisDayOfPastYears() {
        val today = LocalDate.now()
        // Today itself is excluded although its date matches, and last year plus one day misses by
        // a day, so only the three-years-ago moment qualifies.
        moment("three years ago", today.minusYears(3))
        moment("today", today)
        moment("a day off last year", today.minusYears(1).plusDays(1))
        val model = TodayInHistoryViewModel()
        model.load(today)
        assertEquals(listOf("three years ago"), model.moments.value!!.map { it.name })
    }
}
