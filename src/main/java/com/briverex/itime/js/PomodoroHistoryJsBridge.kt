/*
 * Lets JavaScript delete pomodoro history records and read them back, all or by scene id, as JSON
 * strings.
 */
package com.briverex.itime.js

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.briverex.itime.api.utils.GsonUtil
import com.briverex.itime.db.repository.PomodoroHistoryRepository

class PomodoroHistoryJsBridge(var activity: Activity, var webView: WebView) {

    @JavascriptInterface
    fun remove(id: String) {
        // The id arrives as text, and toLong throws on non-numeric input.
        return PomodoroHistoryRepository.removeById(id.toLong())
    }

    @JavascriptInterface
    fun findBySceneId(id: String): String {
        val data = PomodoroHistoryRepository.findBySceneId(id.toLong())

        return GsonUtil.getGson().toJson(data)
    }

    @JavascriptInterface
    fun all(): String {
        return GsonUtil.getGson().toJson(PomodoroHistoryRepository.all())
    }
}
