/*
 * Routes every WebView resource request through a WebViewAssetLoader, and shows or hides the host
 * VueActivity's loading indicator as each page starts and finishes.
 */
package com.briverex.itime.activity.web

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat

class LocalContentWebViewClient(
    private val assetLoader: WebViewAssetLoader,
    val baseActivity: VueActivity
) : WebViewClientCompat() {

    /**
     * Returns the loader's response for URLs it maps to local content, or null so the WebView
     * fetches the request itself.
     */
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        return assetLoader.shouldInterceptRequest(request.url)
    }

    /**
     * Older String-based callback that some WebView versions still call; it parses the URL and
     * does the same lookup.
     */
    @Suppress("deprecation")
    override fun shouldInterceptRequest(
        view: WebView,
        url: String
    ): WebResourceResponse? {
        return assetLoader.shouldInterceptRequest(Uri.parse(url))
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        baseActivity.dismissLoading()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        baseActivity.showLoading()
    }
}
