/*
 * Turns an alarm broadcast into a moment notification plus sound and vibration that follow the
 * ringer mode. The alarm id extra leads to the alarm and then to its moment. loadCoverBitmap hands
 * the finished notification to NotificationSender, which posts it.
 */
package com.briverex.itime.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.PowerManager
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.BatteryOptimizationHelper
import com.briverex.itime.util.NotificationUtils
import com.briverex.itime.util.ShareHelper
import app.moment.AlarmRepository
import app.moment.MomentRepository

/**
 * 闹钟广播接收器
 */
class AlarmReceiver : BroadcastReceiver() {

    /**
     * @param intent  接收的广播内容
     */
    override fun onReceive(context: Context, intent: Intent) {

        LogUtils.i("OnReceive:${intent.action}")
        if (!intent.hasExtra("id")) return
        val alarmId = intent.getLongExtra("id", -1)
        LogUtils.i("OnReceive:$alarmId")
        // An extra that is present but equals -1 is treated the same as a missing one.
        if (alarmId == -1L) return
        val alarm = AlarmRepository.findById(alarmId) ?: return
        // The alarm reaches its moment only through targetId; if either lookup finds nothing, no
        // notification, sound or vibration is produced.
        val moment: Moment = MomentRepository.findById(alarm.moment.targetId) ?: return
        LogUtils.i("OnReceive:${moment.name}")
        NotificationUtils.loadCoverBitmap(moment, NotificationSender(context, moment))

        // Errors in the audio, vibration or wake-lock steps are printed and swallowed; the
        // notification request above is outside this block.
        try {
            val am: AudioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (am.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                // 系统音量：正常
                val ringtone = RingtoneManager.getRingtone(
                    context,
                    NotificationUtils.getDefaultSoundUri(context)
                )
                ringtone.play()
            }

            // Normal mode gets both ringtone and vibration, vibrate mode gets vibration only, and
            // silent mode gets neither; AppService vibrates for 1000 ms on this action.
            if (am.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                ShareHelper.startAppService(context, "ACTION_ALARM_VIBERATE")
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                if (!powerManager.isInteractive) {
                    BatteryOptimizationHelper.acquireWakeLocks(powerManager)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
