/*
 * Starts a crop through a fragment and checks that the uCrop screen is opened with the engine's
 * output file and maximum width.
 */
package com.briverex.itime.util

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PictureCropEngineTest {
    @Test
    fun cropOpensUCropWithTheOutputFileAndSize() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so it can start an activity. The start is
        // recorded on the host activity's shadow.
        val fragment = Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, "crop").commitNow() }
        val out = File(activity.cacheDir, "crop.jpg")
        // The engine gets the output file and a size of 300 by 200. The other arguments are a
        // source file in the cache, an empty Uri, null and request code 7.
        PictureCropEngine(out, 300, 200).onStartCrop(fragment, Uri.fromFile(File(activity.cacheDir, "src.jpg")), Uri.EMPTY, null, 7)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(UCropActivity::class.java.name, intent.component!!.className)
        assertEquals(Uri.fromFile(out), intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI))
        assertEquals(300, intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0))
        // Building the activity from the captured intent shows it can be created and set up with
        // these extras.
        Robolectric.buildActivity(UCropActivity::class.java, intent).setup() // the jetified screen opens
    }
}
