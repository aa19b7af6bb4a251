/*
 * Checks MediaStyleBackground's colour caching. Given a picture URL, it works out colours and
 * stores them in ImageSwatchRepository keyed by that URL. A picture that fails to load is stored
 * with the default picture's colours, and setting a second URL while the first is still loading
 * drops the first. waitFor polls the main looper until a lookup returns non-null, and show()
 * builds the view and sets its url.
 */
package com.briverex.itime.ui

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.briverex.itime.api.TestBackend
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.ImageSwatchRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaStyleBackgroundTest {

    @After
    fun closeStore() = DBBox.close()

    /**
     * Up to 500 tries 10 ms apart; the final call's !! throws if the value is still null.
     */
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
        // A path that does not exist on TestBackend's server, so the load fails.
        val url = TestBackend.server.url + "/files/media/PICTURE/RATIO_8_5/missing.png"
        show(url)
        // The expected colour is compared as given.
        assertEquals(0xFFB0B0B0.toInt(), waitFor { ImageSwatchRepository.find(url) }.backgroundColor)
    }

    /** A recycled row sets a second picture while the first still loads: the first load is dropped, the second's colours are worked out. */
    @Test
    fun aSecondPictureReplacesOneStillLoading() {
        // The same picture bytes are served for both paths, so the two requests differ only in
        // timing.
        val bytes = URL(TestBackend.server.url + "/files/media/PICTURE/RATIO_8_5/picture-2.png").readBytes()
        val firstAsked = CountDownLatch(1)
        // Port 0 lets the system pick a free port; the URLs below read it back.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            // The first picture comes after 0.3 s, the second after 1.2 s.
            if (ex.requestURI.path == "/first.png") firstAsked.countDown()
            Thread.sleep(if (ex.requestURI.path == "/first.png") 300 else 1200)
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        // A thread pool lets both requests be served at once; HttpServer's default runs handlers
        // on its single dispatcher thread.
        server.executor = Executors.newCachedThreadPool()
        server.start()
        try {
            val first = "http://127.0.0.1:${server.address.port}/first.png"
            val second = "http://127.0.0.1:${server.address.port}/second.png"
            val row = show(first)
            // waitFor needs a non-null value, so takeIf yields the latch only once its count is 0.
            waitFor { firstAsked.takeIf { it.count == 0L } }
            row.url = second
            assertEquals(second, waitFor { ImageSwatchRepository.find(second) }.image)
            // No entry exists for the first URL, even though it was served well before the second
            // (0.3 s against 1.2 s).
            assertNull(ImageSwatchRepository.find(first))
        } finally {
            // Stops the server at once, even when an assertion has failed.
            server.stop(0)
        }
    }
}
