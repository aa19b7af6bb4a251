/*
 * Hosts the app's bundled web front end in a WebView and opens it at a route the caller chooses.
 * onCreate configures the WebView and installs LocalContentWebViewClient so the app's index.html
 * is served from packaged assets. It then loads that page with the route after the hash and
 * exposes native bridge objects to page scripts by name. The companion's start method and path
 * constants are how other screens open a given route.
 */
package com.briverex.itime.activity.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.Menu
import android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
import android.webkit.WebView
import androidx.databinding.DataBindingUtil
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewAssetLoader.AssetsPathHandler
import androidx.webkit.WebViewFeature
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.databinding.ActivityVueBinding
import com.briverex.itime.js.ActivityJsBridge
import com.briverex.itime.js.AppJsBridge
import com.briverex.itime.js.ClipboardJsBridge
import com.briverex.itime.js.CountdownJsBridge
import com.briverex.itime.js.PomodoroHistoryJsBridge
import com.briverex.itime.js.PomodoroSceneJsBridge
import com.briverex.itime.js.UserJsBridge
import com.briverex.itime.js.WidgetJsBridge
import com.briverex.itime.util.ext.isNightModeEnabled

class VueActivity : BaseActivity() {

    private lateinit var binding: ActivityVueBinding

    var path = ""
    var tag: String? = ""
    /**
     * Back steps through the WebView's own history first, so page navigations are undone before
     * the screen closes.
     */
    override fun onBackPressed() {
        if (binding.mWebView.canGoBack()) binding.mWebView.goBack()
        else finish()
    }

    var currentUrl: String = "file:///android_asset/index.html"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_vue)
        // A missing extra becomes an empty string, which loads index.html with an empty hash.
        path = intent.getStringExtra(EXTRA_PATH).orEmpty()
        val settings = binding.mWebView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.mixedContentMode = MIXED_CONTENT_COMPATIBILITY_MODE
        settings.blockNetworkImage = false
        // Pages loaded from file URLs may not read other files or cross origins; local content
        // reaches the page through the asset loader's https origin instead.
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.domStorageEnabled = true
        // Remote inspection of page scripts is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
        binding.mWebView.isForceDarkAllowed = true
        // Force dark is requested only when the WebView supports it and night mode is on;
        // otherwise the page keeps its own colours.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            if (isNightModeEnabled()) {
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
            }
        }
        val assetLoader = WebViewAssetLoader.Builder()
            .setDomain("itime.fun")
            .addPathHandler("/assets/", AssetsPathHandler(this))
            .build()
        val webViewClient = LocalContentWebViewClient(assetLoader, this)
        // The client is set before loadUrl so the first request already goes through the asset
        // loader.
        binding.mWebView.webViewClient = webViewClient
        // For example, path "/settings/debug" loads index.html#/settings/debug, where the part
        // after # carries the route for the page.
        binding.mWebView.loadUrl("https://itime.fun/assets/index.html#$path")
        val activityBridge = ActivityJsBridge(this, binding.mWebView)
        // Each bridge receives the activity and the WebView; the second argument is the global
        // name page scripts use to reach it.
        binding.mWebView.addJavascriptInterface(activityBridge, "AndroidActivityApi")
        val pomodoroSceneJsBridge = PomodoroSceneJsBridge(this, binding.mWebView)
        val pomodoroHistoryJsBridge = PomodoroHistoryJsBridge(this, binding.mWebView)
        val userJsBridge = UserJsBridge(this, binding.mWebView)
        val clipboardJsBridge = ClipboardJsBridge(this, binding.mWebView)
        val countdownJsBridge = CountdownJsBridge(this, binding.mWebView)
        val appJsBridge = AppJsBridge(this, binding.mWebView)
        val widgetJsBridge = WidgetJsBridge(this, binding.mWebView)
        binding.mWebView.addJavascriptInterface(appJsBridge, "AndroidApi")
        binding.mWebView.addJavascriptInterface(
            pomodoroSceneJsBridge,
            "AndroidPomodoroSceneRepository"
        )
        binding.mWebView.addJavascriptInterface(
            pomodoroHistoryJsBridge,
            "AndroidPomodoroHistoryRepository"
        )
        binding.mWebView.addJavascriptInterface(userJsBridge, "AndroidUserApi")
        binding.mWebView.addJavascriptInterface(clipboardJsBridge, "AndroidClipboardApi")
        binding.mWebView.addJavascriptInterface(countdownJsBridge, "AndroidMomentRepository")
        binding.mWebView.addJavascriptInterface(widgetJsBridge, "AndroidAppSettingApi")
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_web, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.mWebView.stopLoading()
    }

    companion object {
        private val EXTRA_PATH = "path"
        private val SETTINGS_DEBUG_PATH = "/settings/debug"
        private val COUNTDOWN_FORMAT_PATH = "/countdown/format"
        private val SETTINGS_ICS_PATH = "/settings/ics"

        /**
         * Read-only access to the private constants, so callers can use the intent extra key or
         * pass one of the known routes to start.
         */
        val extraPathKey: String get() = EXTRA_PATH
        val countdownFormatPath: String get() = COUNTDOWN_FORMAT_PATH
        val settingsDebugPath: String get() = SETTINGS_DEBUG_PATH
        val settingsIcsPath: String get() = SETTINGS_ICS_PATH
        /**
         * Launches a new VueActivity with path stored under the same extra key that onCreate
         * reads.
         */
        fun start(context: Context, path: String) {
            val intent = Intent(context, VueActivity::class.java)
            intent.putExtra(EXTRA_PATH, path)
            context.startActivity(intent)
        }
    }
}
