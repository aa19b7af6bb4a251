/*
 * Picks a picture from the app's own widget pictures and checks that it becomes the saved
 * background of widget 31. The config screen starts the picker for a result. The test builds the
 * picker from that captured intent, taps the own picture, and hands the picker's result back to
 * the config screen before saving. The picker's list fills in asynchronously, so waitFor polls it.
 */
package com.briverex.itime.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.moment.WidgetRepository
import com.briverex.itime.R
import com.briverex.itime.activity.WidgetPickAssetActivity
import com.briverex.itime.db.DBBox
import com.briverex.itime.widget.medium.MediumWidgetConfigActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetPictureBackgroundTest {

    @After
    fun closeStore() = DBBox.close()

    /**
     * Runs up to 500 rounds of main-looper tasks and a 10 ms sleep, returning the first non-null
     * value. After that, one last call must give non-null or the !! throws.
     */
    private fun <T> waitFor(what: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(10)
        }
        return what()!!
    }

    @Test
    fun pickedPictureBecomesTheWidgetBackground() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Writes a one-byte file into the private pictures/widgets directory, so the picker has
        // one own picture to list.
        val own = File(File(context.getDir("pictures", Context.MODE_PRIVATE), "widgets").apply { mkdirs() }, "own.png").apply { writeBytes(byteArrayOf(1)) }
        val config = Robolectric.buildActivity(MediumWidgetConfigActivity::class.java, Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setClass(context, MediumWidgetConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 31)).setup().get()
        config.findViewById<View>(R.id.btn_background)!!.performClick()
        val pickIntent = shadowOf(config).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(WidgetPickAssetActivity::class.java, pickIntent).setup().get()

        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor { list.adapter!!.itemCount.takeIf { it > 2 } } // add tile, own picture, the server's 8:5 pictures
        // Position 1 is the own picture, right after the add tile.
        waitFor { list.findViewHolderForAdapterPosition(1) }.itemView.findViewById<View>(R.id.img_cover)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(own.path, shadowOf(picker).resultIntent.getStringExtra("url"))

        // receiveResult hands the picker's result to the config screen under the same request
        // intent, as onActivityResult would.
        shadowOf(config).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        config.findViewById<View>(R.id.btn_save)!!.performClick()
        assertEquals(own.path, WidgetRepository.findById(31)!!.bgImage)
    }
}
