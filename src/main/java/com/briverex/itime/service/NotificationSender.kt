/*
 * Posts the notification that NotificationUtils builds for one moment.
 */
package com.briverex.itime.service

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.NotificationUtils

/**
 * 通知消息发送器
 */
class NotificationSender(
    private val context: Context,
    private val moment: Moment
) : NotificationUtils.NotificationListener {

    override fun onNotificationReady(notification: Notification) {
        // The id is the moment id plus 1000, so moment 7 posts as 1007 and a later notification
        // for the same moment replaces the earlier one.
        NotificationManagerCompat.from(context).notify(moment.id.toInt() + 1000, notification)
    }
}
