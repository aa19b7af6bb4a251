/*
 * Lets JavaScript ask for a home-screen widget to be pinned and start an ICS calendar
 * subscription. Pinning runs on the calling thread and shows a success or failure toast.
 * Subscribing is launched on a scope owned by the bridge that runs on the IO dispatcher, so the
 * call returns before the subscription finishes.
 */
package com.briverex.itime.js

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.util.calendar.IcsSubscriptionUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class WidgetJsBridge(var activity: Activity, var webView: WebView) {
    /**
     * 创建独立的CoroutineScope，不受页面关闭影响
     * 使用SupervisorJob确保一个子任务失败不会影响其他任务
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JavascriptInterface
    fun requestPinWidget(widgetType: String, layoutStyle: String) {
        LogUtils.d("requestPinWidget: $widgetType, $layoutStyle")

        // Both arguments arrive as numeric strings and are parsed to Ints, e.g. "2" and "1" become
        // 2 and 1, while non-numeric text throws NumberFormatException.
        val pinned = WidgetType.valueOf(widgetType.toInt()).requestPinWidget(
            context = Utils.getApp(),
            layoutStyle = layoutStyle.toInt()
        )
        if (pinned) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.widget_add_success))
        } else {
            ToastUtils.showShort(Utils.getApp().getString(R.string.add_failed))
        }
    }

    @JavascriptInterface
    fun subscribeICS(url: String) {
        LogUtils.d("subscribeICS: $url")
        // 使用独立的Scope，确保即使WebView销毁，订阅操作仍能完成
        scope.launch {
            // The URL is passed through unchanged, and a failure in one launch does not cancel the
            // others under the SupervisorJob.
            IcsSubscriptionUtil.subscribe(url = url)
        }
    }

}
