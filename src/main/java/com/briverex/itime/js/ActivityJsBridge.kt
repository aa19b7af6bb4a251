package com.briverex.itime.js

import android.app.Activity
import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView

class ActivityJsBridge(var activity: Activity, var webView: WebView) {

    // Starts the app's activity of [className], named under com.briverex.itime (e.g. "activity.ICalendarActivity").
    @JavascriptInterface
    fun startActivity(className: String) {
        activity.startActivity(Intent().setClassName(activity, "com.briverex.itime.$className"))
    }

    @JavascriptInterface
    fun finish() {
        activity.finish()
    }

    // TODO 增加更多操作 Activity 的方法

}
