/*
 * Lets page JavaScript put the given text on the system clipboard.
 */
package com.briverex.itime.js

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.blankj.utilcode.util.ClipboardUtils

class ClipboardJsBridge(var activity: Activity, var webView: WebView) {

    @JavascriptInterface
    fun copy(text: String) {
        ClipboardUtils.copyText(text)
    }

}
