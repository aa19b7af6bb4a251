/*
 * Handles broadcasts with action "scheduleAlarm" by logging the id and callbackHandle extras,
 * which default to -1 and 0 when absent; any other action is ignored.
 */
package com.briverex.itime.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.LogUtils

/** Receives the generic alarms AlarmScheduler.scheduleAlarm sets (action "scheduleAlarm"). */
class ScheduleAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "scheduleAlarm") return
        LogUtils.i("scheduleAlarm", intent.getIntExtra("id", -1), intent.getLongExtra("callbackHandle", 0))
    }
}
