/*
 * Schedules and cancels alarms through the system AlarmManager, each delivered as a broadcast
 * PendingIntent. The one-shot exact path targets AlarmReceiver with id, time and extra extras, and
 * records each alarm it sets as JSON in the app_alarm preferences. cancelAlarm rebuilds the same
 * PendingIntent to cancel it. scheduleAlarm targets ScheduleAlarmReceiver and picks an
 * AlarmManager call from its flags, where alarm-clock wins over exact and exact over inexact.
 */
package com.briverex.itime.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.AlarmManagerCompat
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject
import com.briverex.itime.service.AlarmReceiver
import com.briverex.itime.service.ScheduleAlarmReceiver

object AlarmScheduler {
    private fun getAlarmManager(context: Context) =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * The request code is id.toInt(), so 5L gives 5. PendingIntent matching compares action,
     * component and request code but not extras. Two calls with the same id therefore resolve to
     * the same PendingIntent, and whether its extras are replaced depends on
     * PendingIntentFlags.flags().
     */
    private fun buildPendingIntent(
        context: Context,
        id: Long,
        time: Long,
        extra: String
    ): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.action = "com.briverex.itime.ACTION_ALARM"
        intent.putExtra("id", id)
        intent.putExtra("time", time)
        intent.putExtra("extra", extra)
        return PendingIntent.getBroadcast(
            context,
            id.toInt(),
            intent,
            PendingIntentFlags.flags()
        )
    }

    /**
     * Only id affects which PendingIntent is matched, so time and extra may be any values here.
     */
    fun cancelAlarm(
        context: Context,
        id: Long,
        time: Long,
        extra: String
    ) {
        val pendingIntent = buildPendingIntent(context, id, time, extra)
        getAlarmManager(context).cancel(pendingIntent)
    }

    fun scheduleExactAlarm(
        id: Long,
        time: Long,
        extra: String
    ){
        // Uses the application context from Utils; the !! throws if Utils has no app registered.
        val context = Utils.getApp()!!
        val alarmManager = getAlarmManager(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Returning here on Android 12+ means neither the alarm nor its stored record is
            // written.
            if (!alarmManager.canScheduleExactAlarms()) {
                LogUtils.d("没有权限")
                return
            }
        }

        val pendingIntent = buildPendingIntent(context, id, time, extra)
        AlarmManagerCompat.setExactAndAllowWhileIdle(
            alarmManager,
            AlarmManager.RTC_WAKEUP,
            time,
            pendingIntent
        )

        // Persist the scheduled alarm, keyed by its id
        val sharedPreferences = context.getSharedPreferences("app_alarm", Context.MODE_PRIVATE)
        // For id 7 the key is "7" and the value holds id, alarmTime and extra; scheduling id 7
        // again overwrites that entry.
        val jsonObject = JsonObject()
        jsonObject.addProperty("id", id)
        jsonObject.addProperty("alarmTime", time)
        jsonObject.addProperty("extra", extra)
        sharedPreferences.edit().putString(id.toString(), jsonObject.toString())
            .apply()
    }

    /**
     * Flag precedence is alarmClock, then exact, then inexact. interval is read only by the
     * repeating branches, and wakeup only picks RTC_WAKEUP over RTC outside the alarm-clock
     * branch.
     */
    fun scheduleAlarm(
        context: Context,
        id: Int,
        alarmClock: Boolean,
        allowWhileIdle: Boolean,
        repeating: Boolean,
        exact: Boolean,
        wakeup: Boolean,
        startAt: Long,
        interval: Long,
        callbackHandle: Long,
    ) {
        val intent = Intent(context, ScheduleAlarmReceiver::class.java)
        intent.action = "scheduleAlarm"
        intent.putExtra("id", id)
        intent.putExtra("callbackHandle", callbackHandle)
        // Using id as the request code makes a second call with the same id address the same
        // PendingIntent, so the new schedule takes its place.
        val pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntentFlags.flags())
        val alarmType = if (wakeup) AlarmManager.RTC_WAKEUP else AlarmManager.RTC
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (alarmClock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!manager.canScheduleExactAlarms()) {
                    LogUtils.d("Can`t schedule exact alarm due to revoked SCHEDULE_EXACT_ALARM permission")
                } else {
                    LogUtils.d(startAt.toString())
                    // The same PendingIntent serves as both the alarm's show intent and the
                    // broadcast to fire, and repeating, exact and wakeup are not consulted.
                    AlarmManagerCompat.setAlarmClock(manager, startAt, pendingIntent, pendingIntent)
                }
            } else {
                LogUtils.d(startAt.toString())
                AlarmManagerCompat.setAlarmClock(manager, startAt, pendingIntent, pendingIntent)
            }
        } else if (exact) {
            LogUtils.d("exact")
            if (repeating) {
                // Repeats every interval milliseconds from startAt; allowWhileIdle is not used
                // here.
                manager.setRepeating(alarmType, startAt, interval, pendingIntent)
            } else {
                // Example: exact=true, repeating=false, allowWhileIdle=true, wakeup=false on
                // Android 12+ with permission granted ends in setExactAndAllowWhileIdle with RTC.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!manager.canScheduleExactAlarms()) {
                        LogUtils.d("Can`t schedule exact alarm due to revoked SCHEDULE_EXACT_ALARM permission")
                    } else if (allowWhileIdle) {
                        LogUtils.d("allowWhileIdle")
                        AlarmManagerCompat.setExactAndAllowWhileIdle(
                            manager,
                            alarmType,
                            startAt,
                            pendingIntent
                        )
                    } else {
                        AlarmManagerCompat.setExact(manager, alarmType, startAt, pendingIntent)
                    }
                } else if (allowWhileIdle) {
                    LogUtils.d("allowWhileIdle")
                    AlarmManagerCompat.setExactAndAllowWhileIdle(
                        manager,
                        alarmType,
                        startAt,
                        pendingIntent
                    )
                } else {
                    AlarmManagerCompat.setExact(manager, alarmType, startAt, pendingIntent)
                }
            }
        } else {
            if (repeating) {
                // The system may shift each firing to batch it with other alarms.
                manager.setInexactRepeating(alarmType, startAt, interval, pendingIntent)
            } else {
                if (allowWhileIdle) {
                    AlarmManagerCompat.setAndAllowWhileIdle(manager, alarmType, startAt, pendingIntent)
                } else {
                    manager.set(alarmType, startAt, pendingIntent)
                }
            }
        }
    }

}
