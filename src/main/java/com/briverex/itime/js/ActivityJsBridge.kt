package com.briverex.itime.js

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

class ActivityJsBridge(var activity: Activity, var webView: WebView) {

    // Exposed to the page, but currently does nothing.
    @JavascriptInterface
    fun startActivity(className: String) {
    }

    @JavascriptInterface
    fun finish() {
        activity.finish()
    }

    // TODO 增加更多操作 Activity 的方法

}
