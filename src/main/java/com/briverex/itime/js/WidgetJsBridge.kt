package com.briverex.itime.js

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.k0_2
import com.blankj.utilcode.util.p1_2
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
        k0_2.l("requestPinWidget: $widgetType, $layoutStyle")

        val requestPinWidget = WidgetType.valueOf(widgetType.toInt()).requestPinWidget(
            context = p1_2.a(),
            layoutStyle = layoutStyle.toInt()
        )
        if (requestPinWidget) {
            ToastUtils.W(p1_2.a().getString(R.string.widget_add_success))
        } else {
            ToastUtils.W(p1_2.a().getString(R.string.add_failed))
        }
    }

    @JavascriptInterface
    fun subscribeICS(url: String) {
        k0_2.l("subscribeICS: $url")
        // 使用独立的Scope，确保即使WebView销毁，订阅操作仍能完成
        scope.launch {
            IcsSubscriptionUtil.subscribe(url = url)
        }
    }

}
