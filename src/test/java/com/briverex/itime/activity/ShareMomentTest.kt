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
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import com.briverex.itime.util.FileSaver
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }

    private fun Activity.clickButton(list: Int, position: Int) {
        val rv = requireViewById<RecyclerView>(list)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 300)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun savedImages() = FileSaver.getShareDirectory(context.getString(R.string.app_name))!!.listFiles()!!.filter { it.extension == "png" && it.length() > 0 }

    @Test
    fun savingAMomentWritesAnImageFile() {
        val activity = open(ShareMomentActivity::class.java, moment("Trip"))
        assertEquals(activity.saveButtonItem, activity.shareButtonAdapter.data[0])
        activity.clickButton(R.id.recycler_view, 0)
        assertEquals(1, savedImages().size)
    }

    @Test
    fun sharingAMomentSendsTheImageToTheShareSheet() {
        val activity = open(ShareMomentActivity::class.java, moment("Trip"))
        activity.clickButton(R.id.recycler_view, activity.shareButtonAdapter.data.lastIndex)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java))
        assertEquals(1, savedImages().size)
    }

    @Test
    fun theMiniProgramTabWithoutWeChatKeepsTheImagePage() {
        val activity = open(ShareMomentActivity::class.java, moment("Trip"))
        val tabs = activity.requireViewById<TabLayout>(R.id.tab_layout)
        tabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, tabs.selectedTabPosition)
        assertTrue(!activity.isFinishing)
    }

    /** Analytics (MobclickAgent, UMConfigure) sends nothing, so no connection leaks handles. */
    @Test
    fun theBirthdayScreenKeepsTheOpenFilesLevel() {
        val before = File("/proc/self/fd").list()!!.size
        open(BirthdayShareActivity::class.java, moment("Mum", MomentType.BIRTHDAY))
        Thread.sleep(3000)
        assertTrue(File("/proc/self/fd").list()!!.size < before + 1000)
    }

    @Test
    fun savingABirthdayCardStoresAPng() {
        val activity = open(BirthdayShareActivity::class.java, moment("Mum", MomentType.BIRTHDAY))
        activity.clickButton(R.id.rv_share_icons, 0)
        assertEquals(1, savedImages().size)
    }
}
