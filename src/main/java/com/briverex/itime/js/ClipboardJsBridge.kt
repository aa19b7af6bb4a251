package com.briverex.itime.js

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.blankj.utilcode.util.q_2

class ClipboardJsBridge(var activity: Activity, var webView: WebView) {

    @JavascriptInterface
    fun copy(text: String) {
        q_2.c(text)
    }

}
