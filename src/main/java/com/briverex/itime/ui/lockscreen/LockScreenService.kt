/*
 * Foreground service that keeps a screen on/off receiver registered for as long as the service
 * lives. onCreate first registers LockScreenBroadcastReceiver for ACTION_SCREEN_OFF and
 * ACTION_SCREEN_ON, then promotes the service to the foreground with a minimum-priority
 * notification. onDestroy unregisters that same receiver instance. Each start command rereads a
 * stored flag and stops the service when the flag is false. Callers start the service through the
 * companion start, which uses startForegroundService.
 */
package com.briverex.itime.ui.lockscreen

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.util.NotificationUtils
import com.briverex.itime.util.ShareHelper

@StabilityInferred(parameters = 0)
class LockScreenService : Service() {
  /**
   * Built lazily on first use in onCreate, once the service context can resolve strings. It is
   * posted on the channel id CHANNEL_LOCK_SCREEN_ID.
   */
  private val notification by lazy {
    val notificationBuilder = NotificationCompat
      .Builder(this, "CHANNEL_LOCK_SCREEN_ID")
      .setContentText(getString(R.string.click_to_hide_notification))
      .setContentTitle(getString(R.string.lock_screen_service))
      .setSmallIcon(R.drawable.ic_stat_notify)
      .setWhen(System.currentTimeMillis())
      .setPriority(NotificationCompat.PRIORITY_MIN)
    notificationBuilder.setContentIntent(
      NotificationUtils.getContentIntent(this, "CHANNEL_LOCK_SCREEN_ID")
    )
    notificationBuilder.build()
  }
  /**
   * A single instance is kept so that onDestroy unregisters the same object that onCreate
   * registered.
   */
  private val screenReceiver = LockScreenBroadcastReceiver()

  private fun registerScreenReceiver() {
    val filter = IntentFilter()
    filter.addAction(Intent.ACTION_SCREEN_OFF)
    filter.addAction(Intent.ACTION_SCREEN_ON)
    filter.priority = Int.MAX_VALUE
    ShareHelper.registerReceiverCompat(this, screenReceiver, filter)
    LogUtils.d("启用锁屏广播")
  }

  private fun unregisterScreenReceiver() {
    unregisterReceiver(screenReceiver)
    LogUtils.d("注销锁屏广播")
  }

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  override fun onCreate() {
    super.onCreate()
    registerScreenReceiver()
    // Uses notification id 9996. A service launched with startForegroundService must call
    // startForeground soon after it starts.
    ShareHelper.startForegroundCompat(this, 9996, notification)
  }

  override fun onDestroy() {
    super.onDestroy()
    unregisterScreenReceiver()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // The flag is read on every start command. When it is false the service stops itself but still
    // returns the superclass result.
    val lockScreenEnabled by Preference("4oBjx2A9", false)
    if (!lockScreenEnabled) {
      stopSelf()
    }
    return super.onStartCommand(intent, flags, startId)
  }

  companion object {
    fun start(context: Context) {
      val intent = Intent(context, LockScreenService::class.java)
      // Starts the service through the foreground path, which is why onCreate calls
      // startForegroundCompat.
      ContextCompat.startForegroundService(context, intent)
    }
  }
}
