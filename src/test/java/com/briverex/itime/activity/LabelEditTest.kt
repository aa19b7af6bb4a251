/*
 * Drives the Compose label editor through its semantics tree instead of its views. Each test first
 * stores a moment and a label linked to it, then opens the editor with the label's id. It finds
 * nodes by their text or by a SetText action and invokes their actions directly. Compose frames
 * are run by hand after each step, and the results are read back from the label and moment boxes.
 */
package com.briverex.itime.activity

import android.content.Intent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.briverex.itime.runComposeFrames
import com.briverex.itime.semanticsNodes
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The label edit screen, opened as the label picker opens it (extra "id"); its Compose UI driven through semantics. */
@RunWith(RobolectricTestRunner::class)
class LabelEditTest {
    @After
    fun closeStore() = DBBox.close()

    /**
     * Every wait goes through runComposeFrames, because here Compose frames do not run from looper
     * idling.
     */
    private fun idle() = runComposeFrames()

    private fun open(label: Label) = Robolectric.buildActivity(
        LabelEditActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), LabelEditActivity::class.java).putExtra("id", label.id)
    ).setup().get().also { idle() }

    /** The node with [text] and a click action (or the text field), waiting for the frames that compose it. */
    private fun View.node(text: String? = null, editable: Boolean = false): SemanticsNode {
        // Tries up to 50 times, 20 ms and a round of frames apart. If no node is found, the error
        // lists every node's text to show what was composed instead.
        repeat(50) {
            semanticsNodes().firstOrNull { n ->
                if (editable) n.config.getOrNull(SemanticsActions.SetText) != null
                else n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true && n.config.getOrNull(SemanticsActions.OnClick) != null
            }?.let { return it }
            Thread.sleep(20); idle()
        }
        throw AssertionError("no node $text in " + semanticsNodes().map { it.config.getOrNull(SemanticsProperties.Text) })
    }

    /**
     * The `!!` fails loudly if the click action has no lambda. idle() then composes the click's
     * effects.
     */
    private fun View.click(text: String) { node(text).config[SemanticsActions.OnClick].action!!(); idle() }

    private fun label(name: String, moment: Moment) = Label(name = name).also {
        // attach binds the new label to its box so its moments relation can be filled. put then
        // stores the label together with that link.
        DBBox.labelBox.attach(it); it.moments.add(moment); DBBox.labelBox.put(it)
    }

    @Test
    fun renamedLabelIsSavedWithItsMoments() {
        val trip = Moment().apply { name = "Trip"; solarDate = LocalDate.now().plusDays(3) }.also { MomentRepository.saveMoment(it) }
        val work = label("work", trip)
        val activity = open(work)
        val root = activity.window.decorView
        // SetText replaces the field's content with "office", as typing would.
        root.node(editable = true).config[SemanticsActions.SetText].action!!(AnnotatedString("office"))
        idle()
        root.click("Save")
        // The label is read fresh from the box to see what Save stored, including its link to
        // Trip.
        val saved = DBBox.labelBox.get(work.id)
        assertEquals("office", saved.name)
        assertEquals(listOf(trip.id), saved.moments.map { it.id })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deletedLabelIsGoneButItsMomentStays() {
        val trip = Moment().apply { name = "Trip"; solarDate = LocalDate.now().plusDays(3) }.also { MomentRepository.saveMoment(it) }
        val work = label("work", trip)
        val activity = open(work)
        activity.window.decorView.click("Delete")
        // The confirmation is a dialog with its own window, so the OK node is searched under that
        // window's decor view.
        ShadowDialog.getLatestDialog()!!.window!!.decorView.click("OK")
        assertFalse(DBBox.labelBox.contains(work.id))
        // Deleting the label removes only the label; the moment it was linked to stays stored.
        assertTrue(DBBox.momentBox.contains(trip.id))
        assertTrue(activity.isFinishing)
    }
}
