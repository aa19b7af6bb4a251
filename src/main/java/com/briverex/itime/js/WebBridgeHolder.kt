package com.briverex.itime.js

import android.app.Activity
import android.webkit.WebView

class WebBridgeHolder(var activity: Activity, var webView: WebView) {


    // TODO 增加更多操作 Activity 的方法

}
