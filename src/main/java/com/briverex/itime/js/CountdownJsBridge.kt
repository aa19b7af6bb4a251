/*
 * Takes a moment id and a format name from JavaScript, then loads the moment, replaces its
 * countdown format and saves it back.
 */
package com.briverex.itime.js

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.briverex.itime.bean.CountdownFormat

import app.moment.MomentRepository

class CountdownJsBridge(var activity: Activity, var webView: WebView) {

    @JavascriptInterface
    fun saveCountdownFormat(id: String, format: String) {
        val momentId = id.toLong()
        // A non-numeric id throws in toLong, and a null result from findById throws here.
        val moment = MomentRepository.findById(momentId)!!
        moment.countdownFormat = CountdownFormat.fromString(format)
        MomentRepository.save(moment)
    }

}
