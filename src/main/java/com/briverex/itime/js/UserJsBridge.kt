/*
 * Returns the signed-in account as JSON, or null when nobody is signed in.
 */
package com.briverex.itime.js

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.briverex.itime.api.utils.GsonUtil

import account.AccountManager

class UserJsBridge(var activity: Activity, var webView: WebView) {

    @JavascriptInterface
    fun getUser(): String? {
        val user = AccountManager.currentUser
        // Checked first so JavaScript gets a real null.
        return if (user != null) {
            GsonUtil.getGson().toJson(user)
        } else {
            null
        }
    }

}
