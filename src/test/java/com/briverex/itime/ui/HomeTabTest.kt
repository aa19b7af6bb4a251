/*
 * Starts the manifest's launcher activity with moments saved beforehand, then drives the moments
 * tab. It covers the licence dialog until it is agreed, a row's name and countdown, archive and
 * delete each with snackbar undo, the sort button's saved mode, the add button's tip, the avatar's
 * sign-in start and the label filter title. launch() wipes the moment box, saves the given names
 * 10, 11, … days ahead, builds the activity and idles. list() lays out the RecyclerView at a given
 * pixel size before rows are looked up.
 */
package com.briverex.itime.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.briverex.itime.MyApplication
import com.briverex.itime.R
import com.briverex.itime.activity.MainActivity
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import com.briverex.itime.ui.dialog.AgreeLicenseDialog
import com.briverex.itime.ui.dialog.TipDialog
import com.briverex.itime.util.SystemLabelHelper
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.material.snackbar.Snackbar
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The moments tab, reached through the real start: the Application from the manifest, then the launcher. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    @After
    fun closeStore() = DBBox.close()

    private fun launch(vararg names: String): Activity {
        DBBox.momentBox.removeAll()
        // The i-th name is dated 10 + i days ahead, so a lone "Trip" sits exactly 10 days away.
        names.forEachIndexed { i, n -> MomentRepository.saveMoment(Moment().apply { name = n; solarDate = LocalDate.now().plusDays(10 + i) }) }
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Takes the launch intent from the package manager, so the started class is whatever the
        // manifest declares.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(
            Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), Intent(launcher)
        ).setup().get()
        idle()
        return activity
    }

    private fun idle() {
        // 20 rounds of idling plus 20 ms sleeps, giving background loads time to post their
        // results.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    private fun Activity.list(width: Int = 1080, height: Int = 1920) = findViewById<RecyclerView>(R.id.recycler_view)!!.also {
        // Forces a measure and layout at the given size, then idles, so rows are bound before
        // views are searched.
        it.measure(width, height); it.layout(0, 0, width, height); idle()
    }

    @Test
    fun agreementIsAskedOnEveryStartUntilAgreed() {
        // Removes the saved agreement, so the first launch shows the dialog.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit().remove(MainActivity.KEY_LICENSE_AGREED).commit()
        fun answer(button: Int): Activity {
            val activity = launch()
            // The cast fails if the latest dialog is not the licence dialog.
            val dialog = ShadowDialog.getLatestDialog() as AgreeLicenseDialog
            assertNotEquals("readable on the dialog's white", Color.WHITE, dialog.findViewById<TextView>(R.id.btn_disagree)!!.currentTextColor)
            dialog.findViewById<android.view.View>(button)!!.performClick()
            return activity
        }
        // Disagreeing finishes the activity and agreeing keeps it open; after ShadowDialog.reset,
        // a third launch shows no dialog at all.
        assertTrue(answer(R.id.btn_disagree).isFinishing)
        assertFalse(answer(R.id.btn_agree).isFinishing)
        ShadowDialog.reset()
        launch()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun firstTabShowsTheMomentsWithTheirCountdown() {
        val list = launch("Trip").list()
        assertEquals("Trip", list.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        // The moment is dated 10 days ahead, so its countdown reads "in 10d".
        assertEquals("in 10d", list.findViewById<TextView>(R.id.tv_days)!!.text.toString())
    }

    @Test
    fun archiveThenUndoRestoresTheMoment() {
        val list = launch("Trip").list()
        // Archives the first row; the undo action of the snackbar should bring the active count
        // from 0 back to 1.
        list.findViewById<android.view.View>(R.id.img_archive)!!.performClick()
        idle()
        assertEquals(0L, MomentRepository.countActive())
        val snackbar = list.rootView.findViewById<android.view.View>(com.google.android.material.R.id.snackbar_action)!!
        snackbar.performClick()
        idle()
        assertEquals(1L, MomentRepository.countActive())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun expandedCardGivesEachActionItsShareOfTheRowAndDeleteThenUndoRestoresTheMoment() {
        val activity = launch("Trip")
        // Expands the first card, then lays out again because expanding changes the row.
        activity.list(720, 1280).findViewById<android.view.View>(R.id.iv_collapse)!!.performClick()
        val list = activity.list(720, 1280)
        val row = list.findViewById<android.view.ViewGroup>(R.id.linear_actions)!!
        // Each action must get at least a quarter of the row less 4 px; for a 640 px row a child
        // needs width × 4 ≥ 636, that is at least 159 px.
        for (i in 0 until row.childCount) assertTrue("action $i is squeezed", row.getChildAt(i).width * 4 >= row.width - 4)
        row.findViewById<android.view.View>(R.id.img_delete)!!.performClick()
        idle()
        assertEquals(0L, MomentRepository.countActive())
        list.rootView.findViewById<android.view.View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        idle()
        assertEquals(1L, MomentRepository.countActive())
    }

    @Test
    fun sortButtonCyclesTheSavedSortMode() {
        val activity = launch("a", "b")
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        activity.findViewById<android.view.View>(R.id.btn_sort)!!.performClick()
        // Unset reads as 1; the first click stores 2 and the second wraps round to 0.
        assertEquals(2, prefs.getInt("KEY_SORT_MODE", 1))
        activity.findViewById<android.view.View>(R.id.btn_sort)!!.performClick()
        assertEquals(0, prefs.getInt("KEY_SORT_MODE", 1))
    }

    @Test
    fun addButtonWithFiveActiveMomentsShowsThePremiumTipForAFreeUser() {
        // Five active moments are on the list before the add button is tapped.
        val activity = launch("1", "2", "3", "4", "5")
        activity.findViewById<android.view.View>(R.id.fab_add)!!.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is TipDialog)
        // No activity was started, so the add screen did not open.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun signedOutAvatarTapInEnglishStartsGoogleSignIn() {
        val activity = launch()
        activity.findViewById<android.view.View>(R.id.iv_avatar)!!.performClick()
        val signIn = shadowOf(activity).nextStartedActivity
        // With no account, the tap starts an intent that resolves to the Play services sign-in hub
        // activity.
        assertEquals(SignInHubActivity::class.java.name, activity.packageManager.resolveActivity(signIn, 0)!!.activityInfo.name)
    }

    @Test
    fun labelFilterTitleReadsAllInEnglishFromTheStart() {
        SystemLabelHelper.getAllLabel().name = "全部" // as a new process holds it: start the app anew
        // Closes the store and reruns Application.onCreate, so start-up code sets the label name
        // again before launching.
        DBBox.close()
        ApplicationProvider.getApplicationContext<MyApplication>().onCreate()
        assertEquals("All", launch().findViewById<TextView>(R.id.tv_label_name)!!.text.toString())
    }
}
