/*
 * Tests the moment detail screen and two media screens reached from it. Joda time is frozen at 10
 * March 2025 12:00, so countdowns to fixed dates always give the same numbers, and fonts are
 * initialised as at start-up. The clock is restored and the store closed after each test. open
 * starts MomentActivity by id and drains the looper. visibleTexts lists the texts of visible views
 * depth-first. The tests check names, countdown units, backgrounds, started activities, toasts and
 * files on disk.
 */
package com.briverex.itime.activity

import account.AccountManager
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.briverex.itime.R
import com.briverex.itime.activity.web.VueActivity
import com.briverex.itime.api.TestBackend
import com.briverex.itime.api.result.Premium
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.DetailSettingsRepository
import com.briverex.itime.js.CountdownJsBridge
import com.briverex.itime.ui.adapter.MediaAdapter
import com.briverex.itime.ui.fragment.MediaVideoFragment
import com.briverex.itime.ui.text.CountdownItem
import com.briverex.itime.util.FontManager
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MomentDetailTest {

    @Before
    fun setUp() {
        // With the clock fixed here, 22 March 2025 is 11 days and 12 hours away, counted to its
        // midnight.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2025, 3, 10, 12, 0).millis)
        FontManager.init(ApplicationProvider.getApplicationContext()) // start-up's FontInitTask
    }

    @After
    fun reset() {
        // Restores the system clock, so the frozen time does not carry into later tests in the
        // same JVM.
        DateTimeUtils.setCurrentMillisSystem()
        DBBox.close()
    }

    /** Opens the detail the way notifications, shortcuts and widgets do: an Intent with the extra "id". */
    private fun open(id: Long) = Robolectric.buildActivity(
        MomentActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), MomentActivity::class.java).putExtra("id", id)
    ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * A view that is not VISIBLE hides its whole subtree. A visible TextView is listed even when
     * its text is empty.
     */
    private fun View.visibleTexts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).visibleTexts() }
        else -> emptyList()
    }

    @Test
    fun momentOpenedByIdShowsItsNameAndCountdown() {
        val trip = Moment().apply { name = "Trip"; solarDate = LocalDate(2025, 3, 22) }
        MomentRepository.saveMoment(trip)
        val activity = open(trip.id)
        assertEquals("Trip", activity.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        val countdown = activity.findViewById<ViewGroup>(R.id.countdown_view)!!
        // From noon on 10 March to midnight on 22 March is 11 days and 12 hours. The visible
        // number/unit pairs read 11 d, 12 h and 0 s.
        assertEquals(listOf("11", "d", "12", "h", "0", "s"), countdown.visibleTexts())
        // The first visible CountdownItem is the day unit. Its 8 px margin and 28/12 px text sizes
        // equal the dp/sp values because the default density here is mdpi, where 1 dp is 1 px.
        val day = (0 until countdown.childCount).map { countdown.getChildAt(it) }.first { it is CountdownItem && it.visibility == View.VISIBLE } as ViewGroup
        assertEquals(8, (day.layoutParams as ViewGroup.MarginLayoutParams).leftMargin) // as the birthday's: 8dp apart, 28sp over 12sp
        assertEquals(listOf(28f, 12f), (0..1).map { (day.getChildAt(it) as TextView).textSize })
    }

    @Test
    fun anniversaryAndBirthdayOpenTheirOwnCards() {
        val wedding = Moment().apply { name = "Wedding"; type = MomentType.ANNIVERSARY; solarDate = LocalDate(2020, 6, 1) }
        val mum = Moment().apply { name = "Mum"; type = MomentType.BIRTHDAY; solarDate = LocalDate(1960, 4, 2) }
        MomentRepository.saveMoment(wedding)
        MomentRepository.saveMoment(mum)
        val anniversary = open(wedding.id)
        assertEquals("Wedding", anniversary.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        // From 1 June 2020 to 10 March 2025 is 4 full years, since the fifth anniversary falls in
        // June. The info text therefore starts with "4 years".
        assertTrue(anniversary.findViewById<TextView>(R.id.tv_info)!!.text.startsWith("4 years"))
        val birthday = open(mum.id)
        assertEquals("Mum", birthday.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        // The birthday card shows the birth year, 1960.
        assertEquals("1960", birthday.findViewById<TextView>(R.id.tv_year)!!.text.toString())
    }

    @Test
    fun storedOledModeShowsTheDetailOnBlack() {
        // OLED mode is stored in the detail settings before opening. The moment is given a red
        // image colour, so the black background shows the setting overriding a colour the moment
        // does have.
        DetailSettingsRepository.put(DetailSettingsRepository.findFirst().apply { oledMode = true })
        val trip = Moment().apply { name = "Trip"; solarDate = LocalDate(2025, 3, 22); imagePrimaryColor = Color.RED }
        MomentRepository.saveMoment(trip)
        val root = open(trip.id).findViewById<View>(R.id.root_detail)!!
        assertEquals(Color.BLACK, (root.background as ColorDrawable).color)
    }

    @Test
    fun formatButtonOpensTheFormatPageWhoseSaveChangesTheUnitsShown() {
        val trip = Moment().apply { name = "Trip"; solarDate = LocalDate(2025, 3, 22) }
        MomentRepository.saveMoment(trip)
        val activity = open(trip.id)
        activity.findViewById<View>(R.id.btn_countdown_format)!!.performClick()
        val page = shadowOf(activity).nextStartedActivity
        // The page path carries the moment id and its current format, ydHms.
        assertEquals("/countdown/format?id=${trip.id}&format=ydHms", page.getStringExtra(VueActivity.extraPathKey))
        // The format page is built from the very intent the detail started. Its JS bridge is then
        // called as the page would call it, saving the format dH for this moment.
        val web = Robolectric.buildActivity(VueActivity::class.java, page).setup().get().findViewById<WebView>(R.id.mWebView)!!
        (shadowOf(web).getJavascriptInterface("AndroidMomentRepository") as CountdownJsBridge).saveCountdownFormat(trip.id.toString(), "dH")
        val countdown = activity.findViewById<View>(R.id.countdown_view)!!
        // The detail picks up the new format asynchronously. The test polls up to 50 times,
        // advancing the looper a second each round, until only days and hours show.
        repeat(50) { if (countdown.visibleTexts() != listOf("11", "d", "12", "h")) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) } }
        assertEquals(listOf("11", "d", "12", "h"), countdown.visibleTexts())
    }

    @Test
    fun pickedBackgroundReopensTheDetailAsAFreshOpen() {
        DetailSettingsRepository.put(DetailSettingsRepository.findFirst().apply { oledMode = true })
        val trip = Moment().apply { name = "Trip"; solarDate = LocalDate(2025, 3, 22); imagePrimaryColor = Color.RED }
        MomentRepository.saveMoment(trip)
        val detail = open(trip.id)
        detail.findViewById<View>(R.id.btn_background)!!.performClick()
        // The picker's result goes back to the detail. With a url extra, the detail finishes and
        // starts a new detail for the same moment.
        val picker = shadowOf(detail).nextStartedActivityForResult.intent
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("url", "file:///bg.png"))
        assertTrue(detail.isFinishing)
        // The reopened detail is built from the intent the old one started. Exactly one of each
        // fragment means they were not added twice, and the stored OLED setting still applies.
        val reopened = Robolectric.buildActivity(MomentActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val parts = reopened.supportFragmentManager.fragments.map { it.javaClass.simpleName }
        assertEquals(1, parts.count { it == "MomentFragment" })
        assertEquals(1, parts.count { it == "MenuGroupFragment" })
        assertEquals(Color.BLACK, (reopened.findViewById<View>(R.id.root_detail)!!.background as ColorDrawable).color)
    }

    /** The photo viewer's Save: a picture that cannot be written is told as not saved, not as "Saved in". */
    @Test
    fun aPictureThatCannotBeWrittenIsNotReportedAsSaved() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "itime")
        // Each call opens a new viewer on an image hosted by the test backend, clears old toasts,
        // saves and waits for a toast. The text comes from getTextOfLatestToast, or from the
        // message TextView of a toast that has a custom view.
        fun save(): String {
            val viewer = Robolectric.buildActivity(PhotoViewerActivity::class.java, Intent(app, PhotoViewerActivity::class.java)
                .putExtra(PhotoViewerActivity.URL_KEY, TestBackend.server.url + "/files/default/1.jpg")
                .putExtra(PhotoViewerActivity.NAME_KEY, "Trip")).setup().get()
            ShadowToast.reset()
            viewer.findViewById<View>(R.id.btn_save)!!.performClick()
            TestBackend.waitFor { ShadowToast.getLatestToast() != null }
            return ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast().view!!.requireViewById<TextView>(android.R.id.message).text.toString()
        }
        Files.createSymbolicLink(folder.toPath(), File(folder.parentFile, "gone").toPath()) // the folder cannot be made
        assertEquals(app.getString(R.string.file_created_failed), save())
        // delete() removes the link itself, so a plain empty file can take the folder's path.
        folder.delete()
        folder.writeText("") // a file where the folder should be: the picture cannot be written
        assertEquals(app.getString(R.string.file_created_failed), save())
    }

    /** A video whose download the server answers with an error is not kept as downloaded. */
    @Test
    fun aVideoTheServerFailsToSendIsNotKept() {
        // Caches a premium that lasts 30 more days; the finally block clears it so later tests see
        // none.
        AccountManager.cachePremium(Premium().apply { expireAt = DateTime.now().plusDays(30) })
        // A 64-byte file in the backend's storage makes clip.mp4 appear in the video list.
        val clip = File(TestBackend.server.storage, "media/VIDEO/RATIO_9_16/clip.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        try {
            val picker = Robolectric.buildActivity(MediaPickerActivity::class.java).setup().get()
            val list = picker.supportFragmentManager.fragments.first { it is MediaVideoFragment }.requireView().requireViewById<RecyclerView>(R.id.recycler_view)
            val videos = list.adapter as MediaAdapter
            // The list fills from the server asynchronously, so the test waits for the clip's row
            // before deleting the file.
            TestBackend.waitFor { videos.data.any { it.fileName == "clip.mp4" } }
            clip.delete() // the server no longer has it: the download is answered 404
            // A RecyclerView creates no view holders until it is measured and laid out. Here
            // measure(0, 0) is unspecified, and the layout is 1080x1920.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            val position = videos.data.indexOfFirst { it.fileName == "clip.mp4" }
            list.findViewHolderForAdapterPosition(position)!!.itemView.requireViewById<View>(R.id.img_cover).performClick()
            // Progress is 0 right after the click. The failed download must bring it to -1 and
            // leave no clip.mp4 in app_videos.
            assertEquals(0, videos.getItem(position).downloadProgress)
            TestBackend.waitFor { videos.getItem(position).downloadProgress == -1 }
            assertFalse(File(picker.getDir("app_videos", Context.MODE_PRIVATE), "clip.mp4").exists())
        } finally {
            clip.delete()
            AccountManager.cachePremium(null)
        }
    }

    @Test
    fun missingMomentFinishesTheDetail() {
        // Opening an id with no stored moment makes the detail finish itself.
        assertTrue(open(4242).isFinishing)
    }
}
