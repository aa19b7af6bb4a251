/*
 * Opens VueActivity at several routes and exercises each page's native side without a JavaScript
 * engine. The tests read the URL the WebView loaded, ask its WebViewClient to serve requests, and
 * call the registered bridges by hand. open() builds the activity and idles the main looper, so
 * that posted setup has run before the WebView is returned. toastText() idles again before reading
 * the latest toast, because bridge calls can post their toast. DBBox is closed after each test.
 */
package com.briverex.itime.activity.web

import android.appwidget.AppWidgetManager
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.briverex.itime.R
import com.briverex.itime.activity.ICalendarActivity
import com.briverex.itime.activity.WidgetsPreviewActivity
import com.briverex.itime.db.DBBox
import com.briverex.itime.js.ActivityJsBridge
import com.briverex.itime.js.AppJsBridge
import com.briverex.itime.js.ClipboardJsBridge
import com.briverex.itime.js.WidgetJsBridge
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The bundled web pages: WebView runs no JavaScript here, so the bridges the activity built are called directly. */
@RunWith(RobolectricTestRunner::class)
class VueActivityTest {
    @After
    fun closeStore() = DBBox.close()

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun open(path: String): Pair<VueActivity, WebView> {
        val activity = Robolectric.buildActivity(VueActivity::class.java, Intent(app, VueActivity::class.java).putExtra("path", path)).setup().get()
        // Lets work the activity posted during setup run before the WebView is used.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.findViewById(R.id.mWebView)!!
    }

    /** The last toast's text (utilcode's toasts carry it in their own view). */
    private fun toastText(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        // Returns null when no toast has been shown yet.
        val toast = ShadowToast.getLatestToast() ?: return null
        // Depth-first search that returns the text of the first TextView it meets.
        fun find(v: android.view.View): String? = when (v) {
            is android.widget.TextView -> v.text.toString()
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // A plain toast's text is used when present; otherwise the toast's own view is searched.
        return ShadowToast.getTextOfLatestToast() ?: toast.view?.let(::find)
    }

    @Test
    fun pathLoadsTheBundledPageFromTheAssets() {
        val (_, web) = open("/settings/debug")
        val url = shadowOf(web).lastLoadedUrl
        assertEquals("https://itime.fun/assets/index.html#/settings/debug", url)
        // The bundled page URL is answered from the app's assets, byte for byte the same as
        // index.html.
        val response = shadowOf(web).webViewClient.shouldInterceptRequest(web, url)!!
        assertArrayEquals(app.assets.open("index.html").readBytes(), response.data.readBytes())
        // A URL on any other host gets null, so WebView loads it itself.
        assertEquals(null, shadowOf(web).webViewClient.shouldInterceptRequest(web, "https://example.org/x.js"))
    }

    @Test
    fun debugPageCopiesTheDebugInfo() {
        val (_, web) = open("/settings/debug")
        val info = (shadowOf(web).getJavascriptInterface("AndroidApi") as AppJsBridge).getDebugInfo()
        // The debug info is a JSON object, and its premium flag is false here.
        assertFalse(JsonParser.parseString(info).asJsonObject["premium"].asBoolean)
        (shadowOf(web).getJavascriptInterface("AndroidClipboardApi") as ClipboardJsBridge).copy(info)
        assertEquals(info, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun widgetGalleryPinsAWidgetWhereTheLauncherCan() {
        val (_, web) = open("/widget/gallery")
        val bridge = shadowOf(web).getJavascriptInterface("AndroidAppSettingApi") as WidgetJsBridge
        // Robolectric's AppWidgetManager reports pinning as unsupported until the next line
        // enables it, so the first request shows add_failed and the second shows
        // widget_add_success.
        bridge.requestPinWidget("0", "0")
        assertEquals(app.getString(R.string.add_failed), toastText())
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true)
        bridge.requestPinWidget("0", "0")
        assertEquals(app.getString(R.string.widget_add_success), toastText())
    }

    @Test
    fun backFromThePageFinishesTheActivityWithoutHistory() {
        val (activity, web) = open("/countdown/format")
        (shadowOf(web).getJavascriptInterface("AndroidApi") as AppJsBridge).back()
        // Lets the finish that back() posted run.
        shadowOf(Looper.getMainLooper()).idle()
        // The page has no history, so going back ends the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun icsAndGalleryPagesOpenTheirNativeScreens() {
        val page = app.assets.open("index.html").reader().readText()
        for ((path, screen) in listOf("/settings/ics" to ICalendarActivity::class.java, "/widget/gallery" to WidgetsPreviewActivity::class.java)) {
            // The bridge takes the class name without the app's package prefix, as the page sends
            // it.
            val name = screen.name.removePrefix("com.briverex.itime.")
            // The bundled page must contain this exact call, so the page and the bridge agree on
            // the name.
            assertTrue(page.contains("AndroidActivityApi.startActivity('$name')"))
            val (activity, web) = open(path)
            (shadowOf(web).getJavascriptInterface("AndroidActivityApi") as ActivityJsBridge).startActivity(name)
            val started = shadowOf(activity).nextStartedActivity
            // Resolving the started intent through the package manager checks that it reaches the
            // expected activity.
            assertEquals(screen.name, app.packageManager.resolveActivity(started, 0)!!.activityInfo.name)
        }
    }
}
