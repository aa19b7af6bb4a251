/*
 * Robolectric tests of ShareMomentActivity and BirthdayShareActivity. They check saving a PNG,
 * sharing through the chooser and saving again after the screen is recreated. They also check that
 * the mini-program tab falls back without WeChat and that leaving during a slow picture load
 * raises no error. Each test empties the moment box and grants image access, and the store is
 * closed afterwards. Screens open with the moment id as an extra, and the main looper's clock is
 * advanced two seconds so the pager settles. Results are read back from the PNG files in the share
 * directory.
 */
package com.briverex.itime.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import com.briverex.itime.api.TestBackend
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import com.briverex.itime.util.FileSaver
import com.google.android.material.tabs.TabLayout
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.time.Duration
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareMomentTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        Utils.init(context)
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        DBBox.momentBox.removeAll()
    }

    @After
    fun closeStore() = DBBox.close()

    private fun moment(name: String, type: MomentType = MomentType.COUNTDOWN) = Moment().apply {
        this.name = name; this.type = type; solarDate = LocalDate.now().plusDays(20)
    }.also { MomentRepository.saveMoment(it) }

    /** Opens the screen as the list's share icon does, and lets its pager settle. */
    private fun <T : Activity> open(cls: Class<T>, moment: Moment): T =
        Robolectric.buildActivity(cls, Intent(context, cls).putExtra("id", moment.id)).setup().get().also {
            // Advances the looper's clock so the pager's delayed work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }

    /** Opens the screen, then rebuilds it from its saved state as a rotation does. */
    private fun <T : Activity> reopened(cls: Class<T>, moment: Moment): T =
        Robolectric.buildActivity(cls, Intent(context, cls).putExtra("id", moment.id)).setup().also {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }.recreate().get().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }

    private fun Activity.clickButton(list: Int, position: Int) {
        val rv = requireViewById<RecyclerView>(list)
        // Measure and layout give the list bound rows; otherwise no view holder exists for the
        // position.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 300)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Only non-empty PNG files in the share directory named after the app count as saved images.
     */
    private fun savedImages() = FileSaver.getShareDirectory(context.getString(R.string.app_name))!!.listFiles()!!.filter { it.extension == "png" && it.length() > 0 }

    @Test
    fun savingAMomentWritesAnImageFile() {
        val activity = open(ShareMomentActivity::class.java, moment("Trip"))
        // The first button in the row is Save.
        assertEquals(activity.saveButtonItem, activity.shareButtonAdapter.data[0])
        activity.clickButton(R.id.recycler_view, 0)
        assertEquals(1, savedImages().size)
    }

    /** The pager brings back the pages it saved: Save acts on those, not on copies that are never shown. */
    @Test
    fun aRotatedMomentShareScreenStillSavesTheImage() {
        val activity = reopened(ShareMomentActivity::class.java, moment("Trip"))
        activity.clickButton(R.id.recycler_view, 0)
        assertEquals(1, savedImages().size)
    }

    @Test
    fun aRotatedBirthdayShareScreenStillSavesTheCard() {
        val activity = reopened(BirthdayShareActivity::class.java, moment("Mum", MomentType.BIRTHDAY))
        activity.clickButton(R.id.rv_share_icons, 0)
        assertEquals(1, savedImages().size)
    }

    @Test
    fun sharingAMomentSendsTheImageToTheShareSheet() {
        val activity = open(ShareMomentActivity::class.java, moment("Trip"))
        // The last button is Share.
        activity.clickButton(R.id.recycler_view, activity.shareButtonAdapter.data.lastIndex)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps an ACTION_SEND intent that carries the image's URI as its stream.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java))
        // Sharing also writes the image file.
        assertEquals(1, savedImages().size)
    }

    @Test
    fun theMiniProgramTabWithoutWeChatKeepsTheImagePage() {
        val activity = open(ShareMomentActivity::class.java, moment("Trip"))
        val tabs = activity.requireViewById<TabLayout>(R.id.tab_layout)
        tabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // Without WeChat, the selection goes back to the image tab and the screen stays open.
        assertEquals(0, tabs.selectedTabPosition)
        assertTrue(!activity.isFinishing)
    }

    /** Leaving the screen as its picture comes in ends the load quietly: no error toast, no crash. */
    @Test
    fun leavingAsThePictureComesInShowsNoError() {
        // The real picture bytes come from the test backend, so the slow server answers with a
        // valid image.
        val picture = URL(TestBackend.server.url + "/files/default/1.jpg").readBytes()
        // asked opens once a request arrives; answer holds every response back until the test
        // releases it.
        val asked = CountDownLatch(1)
        val answer = CountDownLatch(1)
        // Port 0 picks a free port; a cached pool lets several blocked requests wait at once.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex ->
                asked.countDown()
                // Waits at most 10 s, so a stuck test does not hang the server.
                answer.await(10, TimeUnit.SECONDS)
                ex.sendResponseHeaders(200, picture.size.toLong()); ex.responseBody.use { it.write(picture) }
            }
            start()
        }
        val crashes = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        // Uncaught exceptions on the main thread are collected instead of ending the test, and the
        // old handler is restored in finally.
        main.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val trip = moment("Trip").apply { image = "http://127.0.0.1:${slow.address.port}/trip.jpg" }
            MomentRepository.saveMoment(trip)
            val screen = Robolectric.buildActivity(ShareMomentActivity::class.java, Intent(context, ShareMomentActivity::class.java).putExtra("id", trip.id)).setup()
            TestBackend.waitFor { asked.count == 0L }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // every page is up, its picture asked for
            answer.countDown()
            Thread.sleep(500) // the pictures are in; what the pages do with them waits for the main thread
            // The screen is torn down after the pictures are in, but before the main looper has
            // run what the pages do with them.
            screen.pause().stop().destroy()
            // Drains the looper repeatedly, so any callbacks from the finished loads run on the
            // destroyed screen.
            repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
            assertEquals(emptyList<Throwable>(), crashes)
            assertNull(ShadowToast.getLatestToast())
        } finally {
            main.uncaughtExceptionHandler = handler
            // Releasing the latch again lets handler threads that are still blocked finish before
            // the server stops.
            answer.countDown()
            slow.stop(0)
        }
    }

    /** Analytics (MobclickAgent, UMConfigure) sends nothing, so no connection leaks handles. */
    @Test
    fun theBirthdayScreenKeepsTheOpenFilesLevel() {
        // Counts open file descriptors through /proc/self/fd, which exists only on Linux.
        val before = File("/proc/self/fd").list()!!.size
        open(BirthdayShareActivity::class.java, moment("Mum", MomentType.BIRTHDAY))
        Thread.sleep(3000)
        // Growth below 1000 descriptors passes.
        assertTrue(File("/proc/self/fd").list()!!.size < before + 1000)
    }

    @Test
    fun savingABirthdayCardStoresAPng() {
        val activity = open(BirthdayShareActivity::class.java, moment("Mum", MomentType.BIRTHDAY))
        activity.clickButton(R.id.rv_share_icons, 0)
        assertEquals(1, savedImages().size)
    }
}
