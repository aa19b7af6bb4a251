/*
 * Posts one notification per moment that has notifications enabled, optionally folded under a
 * group summary. doWork loads and sorts the moments and posts updateTask to the main thread.
 * refreshNotifications resets the shared list and counter and starts loading the bitmap for the
 * first moment. Each onNotificationReady callback stores its result and requests the next moment,
 * so notifications are built one after another and are posted only when all have arrived.
 */
package com.briverex.itime.service.worker

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.NotificationUtils
import com.briverex.itime.util.ext.sortByMode
import app.moment.MomentRepository

class NotificationWorker(val context: Context, workerParameters: WorkerParameters) : BaseWorker(context, workerParameters), NotificationUtils.NotificationListener {

    companion object {
        private val CLEAR_NOTIFICATION_KEY = "CLEAR_NOTIFICATION"

        /**
         * Needs a non-empty moments list, which doWork checks before posting; index 0 is read
         * through notifiedCount right after it is reset.
         */
        private fun refreshNotifications(instance: NotificationWorker) {
            LogUtils.i("UPDATING NOTIFICATION SIZE:" + instance.moments.size)
            instance.notifications.clear()
            instance.notifiedCount = 0
            NotificationUtils.loadBitmapForNotification(instance.moments[instance.notifiedCount], false, instance)
        }

        val clearNotificationKey: String
            get() = Companion.CLEAR_NOTIFICATION_KEY

        /**
         * Returns the same key string as clearNotificationKey.
         */
        val KEY_TRIGGER_BY_USER: String
            get() = Companion.CLEAR_NOTIFICATION_KEY
    }

    var notifiedCount = 0

    private lateinit var moments: List<Moment>

    private val notifications = mutableListOf<Notification>()

    /**
     * Decides whether several notifications are folded under one summary; defaults to true.
     */
    private val foldNotificationProperty = Preference<Boolean>("zai3euNgeish", true)

    private val notificationManager = NotificationManagerCompat.from(context)

    private val updateTask: Runnable = Runnable { refreshNotifications(this) }

    private val foldNotification by foldNotificationProperty

    /**
     * Completion is decided by counting. With three moments, the first two calls request the next
     * bitmap and return early. The third adds the last notification, finds notifications.size
     * equal to 3, and posts.
     */
    override fun onNotificationReady(notification: Notification) {
        notifications.add(notification)
        notifiedCount++
        if (notifiedCount < moments.size) {
            NotificationUtils.loadBitmapForNotification(moments[notifiedCount], false, this)
        }
        if (notifications.size != moments.size) {
            return
        }
        // This fixed id is the one doWork cancels, so the group summary can be cleared from there.
        val NOTIFICATION_GROUP_ID = 99999
        if (notifications.size == 1) {
            // Notification ids come from the long stored under "id" in each notification's extras,
            // truncated to Int.
            notificationManager.notify(notifications[0].extras.getLong("id").toInt(), notifications[0])
        } else {
            if (!foldNotification) {
                notifications.forEach {
                    notificationManager.notify(it.extras.getLong("id").toInt(), it)
                }
                return
            } else {
                val text = context.getString(R.string.notification_total_moment)
                val summary = String.format(text, notifications.size)
                // 创建每个通知中的摘要样式
                val inboxStyle = NotificationCompat.InboxStyle()
                        .setSummaryText(summary)
                // 创建每个通知的摘要
                notifications.forEach {
                    // Each inbox line is the "summary" string from that notification's extras.
                    inboxStyle.addLine(it.extras.getString("summary"))
                }
                // 创建通知组摘要
                val notificationBuilder = NotificationCompat.Builder(context, NotificationUtils.NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_stat_notify)
                        .setContentText(summary)
                        .setStyle(inboxStyle) // 设置Inbox风格
                        .setShowWhen(false) // 是否显示通知时间
                        .setOngoing(true) // 不能被侧滑删除
                        .setAutoCancel(false) // 点击后不消失
                        .setGroup(NotificationUtils.NOTIFICATION_GROUP)
                        .setGroupSummary(true)

                notificationManager.notify(NOTIFICATION_GROUP_ID, notificationBuilder.build())
                notifications.forEach {
                    notificationManager.notify(it.extras.getLong("id").toInt(), it)
                }
            }
        }

    }

    override fun doWork(): Result {
        moments = MomentRepository.findNotificationEnabled().toMutableList().also {
            it.sortByMode(2)
        }
        if (moments.isNotEmpty()) {
            // When the input flag is set, the existing group summary is cancelled before the
            // rebuild. With no moments it is cancelled anyway, and per-moment notifications are
            // left as they are.
            if (inputData.getBoolean(CLEAR_NOTIFICATION_KEY, false)) {
                notificationManager.cancel(99999)
            }

            handler.post(updateTask)
        } else {
            notificationManager.cancel(99999)
        }
        return Result.success()
    }


}
