/*
 * Reacts to system broadcasts and to an app-defined pin request by scheduling refreshes or opening
 * a widget's configuration screen. The action string picks the branch, and actions that match no
 * branch are only logged.
 */
package com.briverex.itime.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.service.worker.RefreshWorker
import com.briverex.itime.util.ShareHelper
import app.moment.MomentRepository
import app.moment.WidgetRepository

/**
 * 广播接收器
 */
class MyReceiver : BroadcastReceiver() {

    /**
     * @param intent 接收的广播内容
     */
    override fun onReceive(context: Context, intent: Intent) {
        LogUtils.i("MyReceiver onReceive:${intent.action}")
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            Log.d("iTime", "On boot completed")
            // At boot, nothing is scheduled unless at least one active moment exists. In that case
            // RefreshWorker starts, and below Android 12 (API 31) AppService starts too.
            if (MomentRepository.countActive() > 0) {
                RefreshWorker.start(context)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    ShareHelper.startAppService(context)
                }
            }
        } else if (Intent.ACTION_DATE_CHANGED == intent.action) {
            RefreshWorker.refreshNow(context)
        } else if (Intent.ACTION_CONFIGURATION_CHANGED == intent.action) {
            LogUtils.i("ACTION_DATE_CHANGED")
        } else if ("ACTION_PIN_APP_WIDGET" == intent.action) {
            // Both extras default to 0 when they are absent.
            val widgetType = intent.getIntExtra("widgetType", 0)
            val layoutStyle = intent.getIntExtra("layoutStyle", 0)
            LogUtils.i("requestPinWidget: type-${widgetType} ; style-$layoutStyle")
            WidgetType.valueOf(widgetType)
            // Only the first stored widget of that type is configured, with its own id and the
            // requested style; if none matches, nothing happens.
            WidgetRepository.findByTypes(widgetType).firstOrNull()?.let {
                it.type.startConfigActivity(context, it.id.toInt(), layoutStyle)
            }
        }
    }
}
