/*
 * Drives the scene add page under Robolectric by building VueActivity with a route extra and
 * checking that the WebView loaded the bundled page at that route. It then calls the bridge object
 * registered as AndroidPomodoroSceneRepository by hand and reads the stored scene back from the
 * repository. The store is emptied first and closed after the test.
 */
package com.briverex.itime.activity.web

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.briverex.itime.R
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.js.PomodoroSceneJsBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The scene add page: the WebView runs no script here, so the page's call goes to the bridge the activity built. */
@RunWith(RobolectricTestRunner::class)
class SceneEditPageTest {
    @After
    fun closeStore() = DBBox.close()

    @Test
    fun thePagesSaveStoresTheSceneForUpload() {
        // Emptied first so that single() below sees only the scene the page saved.
        PomodoroSceneRepository.clear()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent(app, VueActivity::class.java).putExtra(VueActivity.extraPathKey, "/pomodoro/scene/add")
        val page = Robolectric.buildActivity(VueActivity::class.java, intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.mWebView)!!
        // The route is placed after the hash of the fixed assets URL.
        assertEquals("https://itime.fun/assets/index.html#/pomodoro/scene/add", shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidPomodoroSceneRepository") as PomodoroSceneJsBridge

        bridge.save("""{"id":1773130000000,"name":"Reading","icon":"R"}""")

        val scene = PomodoroSceneRepository.all().single()
        assertEquals(listOf(1773130000000L, "Reading", "R"), listOf(scene.id, scene.name, scene.icon))
        // A scene saved from the page starts unsynced, so it is still waiting to be uploaded.
        assertFalse(scene.isSynced)
    }
}
