/*
 * Robolectric tests of SearchActivity, where local, archived and public moments share one list.
 * The moment box is emptied before each test and the store is closed after it. open waits for the
 * list to fill with the public entries. tapAndConfirm types a name, lays out the list so its rows
 * have view holders, taps the matching row and confirms the dialog. The tests check three
 * outcomes: what the search finds, that restoring an archived moment clears its archive mark, and
 * that cloning a public moment stops at five active moments.
 */
package com.briverex.itime.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.moment.MomentRepository
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import com.briverex.itime.ui.adapter.MomentListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import com.briverex.itime.ui.dialog.TipDialog

/** Search from the list's search icon: local, archived and the server's public moments in one list. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before
    fun emptyStore() = DBBox.momentBox.removeAll()

    @After
    fun closeStore() = DBBox.close()

    private fun moment(name: String, archived: Boolean = false) = Moment().apply {
        // An archived moment is marked with the current time.
        this.name = name; solarDate = LocalDate.now().plusDays(3); if (archived) archivedAt = DateTime()
    }.also { MomentRepository.saveMoment(it) }

    /** Opens the screen and waits for the public moments from the server, after which the list is built. */
    private fun open(): Pair<SearchActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)!!
        // Polls up to 100 times at 50 ms while the list is empty; it returns even if nothing came.
        repeat(100) { if (list.adapter!!.itemCount == 0) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        return activity to list
    }

    @Suppress("UNCHECKED_CAST")
    private val RecyclerView.rows get() = (adapter as BaseQuickAdapter<MomentListItem, *>).data
    /**
     * Rows with no moment are skipped.
     */
    private fun RecyclerView.names() = rows.mapNotNull { it.moment?.name }

    /** Searches [name], taps its row, then the dialog's OK / restore button. */
    private fun Pair<SearchActivity, RecyclerView>.tapAndConfirm(name: String) = with(second) {
        first.findViewById<EditText>(R.id.input)!!.setText(name)
        // Without measure and layout, findViewHolderForAdapterPosition returns null because no
        // rows are bound.
        measure(1080, 1920); layout(0, 0, 1080, 1920)
        // If no row has that name, indexOfFirst gives -1, no holder is found and !! throws.
        findViewHolderForAdapterPosition(rows.indexOfFirst { it.moment?.name == name })!!.itemView.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun typedWordFindsLocalArchivedAndPublicMoments() {
        moment("Christmas party"); moment("Christmas 2019", archived = true); moment("Trip")
        val (activity, list) = open()
        activity.findViewById<EditText>(R.id.input)!!.setText("Christmas")
        // "Christmas" comes from the server, while "Trip" does not match and is left out.
        assertEquals(setOf("Christmas party", "Christmas 2019", "Christmas"), list.names().toSet())
    }

    @Test
    fun restoringAnArchivedMomentMakesItActiveAgain() {
        val old = moment("Old trip", archived = true)
        open().tapAndConfirm("Old trip")
        assertNull(DBBox.momentBox.get(old.id).archivedAt)
        // The restored moment is now the one active moment.
        assertEquals(1L, MomentRepository.countActive())
    }

    @Test
    fun publicMomentIsClonedLocallyButNotPastTheFreeCap() {
        val screen = open()
        screen.tapAndConfirm("Christmas")
        assertEquals(listOf("Christmas"), MomentRepository.getAllMoments().map { it.name })
        // Four more make five active moments.
        repeat(4) { moment("m$it") }
        screen.tapAndConfirm("Valentine's Day")
        assertTrue(ShadowDialog.getLatestDialog() is TipDialog)
        // The second clone is refused with a TipDialog, and the count stays at five.
        assertEquals(5L, MomentRepository.countActive())
    }
}
