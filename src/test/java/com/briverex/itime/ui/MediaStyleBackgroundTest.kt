package com.briverex.itime.ui

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.briverex.itime.api.TestBackend
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.ImageSwatchRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaStyleBackgroundTest {

    @After
    fun closeStore() = DBBox.close()

    private fun <T> waitFor(what: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(10)
        }
        return what()!!
    }

    private fun show(url: String) = MediaStyleBackground(ApplicationProvider.getApplicationContext()).also { it.url = url }

    @Test
    fun pictureColoursAreCachedUnderItsUrl() {
        val url = TestBackend.server.url + "/files/media/PICTURE/RATIO_8_5/picture-1.png"
        show(url)
        // Robolectric's canvas leaves the centre-cropped copy blank, so only the cache entry is checked here.
        assertEquals(url, waitFor { ImageSwatchRepository.find(url) }.image)
    }

    @Test
    fun aPictureThatFailsToLoadTakesTheDefaultPicturesColours() {
        val url = TestBackend.server.url + "/files/media/PICTURE/RATIO_8_5/missing.png"
        show(url)
        assertEquals(0xFFB0B0B0.toInt(), waitFor { ImageSwatchRepository.find(url) }.backgroundColor)
    }
}
