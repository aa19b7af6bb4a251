/*
 * Exposes app-level actions and read-only device, version, token and account data to JavaScript in
 * the WebView. Getters return plain values or a JSON string, navigation is posted to the UI
 * thread, and the share and rate calls also log an analytics event.
 */
package com.briverex.itime.js

import android.app.Activity
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.briverex.itime.api.Api
import com.briverex.itime.bean.DebugInfo
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.LocaleUtil
import com.briverex.itime.util.ShareHelper

import account.AccountManager

class AppJsBridge(var activity: Activity, var webView: WebView) {

    /**
     * Steps back one page while the WebView has history, so only the first page closes the
     * activity.
     */
    private fun goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            activity.finish()
        }
    }

    /**
     * 如果可以goBack，那就goBack，否则finish
     */
    @JavascriptInterface
    fun back() {
        // JavaScript interface calls arrive on a background thread, but WebView and activity
        // navigation belong on the UI thread, so the work is posted there.
        activity.runOnUiThread {
            goBackOrFinish()
        }
    }

    @JavascriptInterface
    fun getAccessToken(): String? = Api.getAccessTokenV2()

    @JavascriptInterface
    fun getLanguage(): String = LocaleUtil.currentLocale.language

    @JavascriptInterface
    fun getAppVersionName(): String = AppUtils.getAppVersionName()

    @JavascriptInterface
    fun getAppVersionCode(): Int = AppUtils.getAppVersionCode()

    @JavascriptInterface
    fun getDebugInfo(): String {
        // Joins SDK level, codename and release with " / " separators, e.g. "34 / REL / 14".
        val androidVersion = "${Build.VERSION.SDK_INT} / ${Build.VERSION.CODENAME} / ${Build.VERSION.RELEASE}"
        val brand = Build.BRAND
        val device = Build.DEVICE
        val manufacturer = Build.MANUFACTURER
        val product = Build.PRODUCT
        val appVersionName = AppUtils.getAppVersionName()
        val appVersionCode = AppUtils.getAppVersionCode()
        val screenInfo = "${ScreenUtils.getScreenWidth()}x${ScreenUtils.getScreenHeight()}"
        // userId is null when no account is signed in.
        val userId = AccountManager.currentUser?.id
        val accountTypeInfo = AccountManager.isPremium()

        // Collected into one object and returned as a JSON string, since the interface hands only
        // primitives and strings to JavaScript.
        return GsonUtils.toJson(
            DebugInfo(
                systemVersion = androidVersion,
                brand = brand,
                device = device,
                manufacture = manufacturer,
                product = product,
                appVersionName = appVersionName,
                appVersionCode = appVersionCode,
                screenSize = screenInfo,
                userId = userId,
                premium = accountTypeInfo
            )
        )
    }

    @JavascriptInterface
    fun shareApp(){
        ShareHelper.shareAppPicture(activity)
        AnalyticsTracker.logShareApp(activity)
    }

    @JavascriptInterface
    fun rateApp(){
        // Opens the store listing, then records a RATE_APP event.
        ShareHelper.openAppStore(activity)
        AnalyticsTracker.logEvent(activity, "RATE_APP")
    }

    // TODO 增加更多操作 App 的方法
}
