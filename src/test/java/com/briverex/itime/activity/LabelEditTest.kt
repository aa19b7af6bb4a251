package com.briverex.itime.activity

import android.content.Intent
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/** The label edit screen, opened as the label picker opens it (extra "id"); its Compose UI driven through semantics. */
@RunWith(RobolectricTestRunner::class)
class LabelEditTest {
    @After
    fun closeStore() = DBBox.close()

    /** Robolectric keeps Compose's main dispatcher across tests but drops its queued frame: frames are run by hand. */
    private fun idle() = repeat(5) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        (AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(ui) as Choreographer.FrameCallback)
            .doFrame(System.nanoTime())
    }

    private fun open(label: Label) = Robolectric.buildActivity(
        LabelEditActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), LabelEditActivity::class.java).putExtra("id", label.id)
    ).setup().get().also { idle() }

    private fun View.composeRoots(): List<ViewRootForTest> = when (this) {
        is ViewRootForTest -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).composeRoots() }
        else -> emptyList()
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    /** The node with [text] and a click action (or the text field), waiting for the frames that compose it. */
    private fun View.node(text: String? = null, editable: Boolean = false): SemanticsNode {
        repeat(50) {
            composeRoots().flatMap { it.semanticsOwner.rootSemanticsNode.all() }.firstOrNull { n ->
                if (editable) n.config.getOrNull(SemanticsActions.SetText) != null
                else n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true && n.config.getOrNull(SemanticsActions.OnClick) != null
            }?.let { return it }
            Thread.sleep(20); idle()
        }
        throw AssertionError("no node $text in " + composeRoots().flatMap { it.semanticsOwner.rootSemanticsNode.all() }.map { it.config.getOrNull(SemanticsProperties.Text) })
    }

    private fun View.click(text: String) { node(text).config[SemanticsActions.OnClick].action!!(); idle() }

    private fun label(name: String, moment: Moment) = Label(name = name).also {
        DBBox.labelBox.attach(it); it.moments.add(moment); DBBox.labelBox.put(it)
    }

    @Test
    fun renamedLabelIsSavedWithItsMoments() {
        val trip = Moment().apply { name = "Trip"; solarDate = LocalDate.now().plusDays(3) }.also { MomentRepository.saveMoment(it) }
        val work = label("work", trip)
        val activity = open(work)
        val root = activity.window.decorView
        root.node(editable = true).config[SemanticsActions.SetText].action!!(AnnotatedString("office"))
        idle()
        root.click("Save")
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
        ShadowDialog.getLatestDialog()!!.window!!.decorView.click("OK")
        assertFalse(DBBox.labelBox.contains(work.id))
        assertTrue(DBBox.momentBox.contains(trip.id))
        assertTrue(activity.isFinishing)
    }
}
