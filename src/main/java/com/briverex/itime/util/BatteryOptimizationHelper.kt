package com.briverex.itime.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

object BatteryOptimizationHelper {

    /** Wakes the screen for a firing alarm; both locks release themselves after 10 s. */
    @Suppress("DEPRECATION")
    fun acquireWakeLocks(powerManager: PowerManager) {
        powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "iTime:alarmScreen"
        ).acquire(10_000L)
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "iTime:alarmCpu").acquire(10_000L)
    }

    /** Asks to leave battery optimisation so alarms and refreshes run on time. */
    @SuppressLint("BatteryLife")
    fun requestIgnoreBattery(activity: Activity) {
        val pm = activity.getSystemService(PowerManager::class.java) ?: return
        if (pm.isIgnoringBatteryOptimizations(activity.packageName)) return
        activity.startActivity(
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${activity.packageName}"))
        )
    }
}
