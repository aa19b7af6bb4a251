/*
 * Opens the lock screen activity when a broadcast arrives, but only if at least one active moment
 * exists and the account is premium. onReceive checks the moment count first, then the premium
 * flag, and only then calls launchLockScreenActivity. That method builds an explicit intent for
 * this app's package, wraps it in a PendingIntent and sends it at once.
 */
package com.briverex.itime.ui.lockscreen

import account.AccountManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.internal.StabilityInferred
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import app.moment.MomentRepository

@StabilityInferred(parameters = 1)
class LockScreenBroadcastReceiver : BroadcastReceiver() {

  private fun launchLockScreenActivity(context: Context) {
    val intent = Intent(context, LockScreenActivity::class.java)
    intent.setPackage(AppUtils.getAppPackageName())
    intent.addFlags(
      Intent.FLAG_ACTIVITY_NEW_TASK
          or Intent.FLAG_ACTIVITY_SINGLE_TOP
          or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
          or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
          or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
          or Intent.FLAG_ACTIVITY_NO_ANIMATION
          or Intent.FLAG_FROM_BACKGROUND
    )
    // The request code evaluates to 809. FLAG_ONE_SHOT lets this pending intent fire only once,
    // and the send below uses it right away.
    val pendingIntent = PendingIntent.getActivity(
      context, 650 + 159, intent,
      PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE
    )
    LogUtils.d("pendingIntent.send() ${System.currentTimeMillis()}")
    pendingIntent.send()
  }

  override fun onReceive(context: Context, intent: Intent) {
    val size = MomentRepository.countActive()
    // With zero active moments there is nothing to show, so the receiver returns before it touches
    // the account.
    if (size == 0L) return
    val profile = AccountManager.getInstance()
    if (!profile.isPremium()) {
      return
    }
    launchLockScreenActivity(context)
  }
}
