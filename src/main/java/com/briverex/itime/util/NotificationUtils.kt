/*
 * Builds the app's moment notifications, sets up its notification channels and cancels posted
 * notifications. To show a moment, a caller starts loadBitmapForNotification or loadCoverBitmap,
 * which load the moment's picture in the background and hand it to a target object with a
 * NotificationListener; the build methods then turn a moment and a bitmap into a Notification on
 * one of the channel ids declared here. Each moment notification uses the moment id cut to Int as
 * its notification id and PendingIntent request code, and the cancel methods also clear a fixed id
 * 99999, using MomentRepository and WorkUtils to decide which ids to remove. The channels must
 * exist, through init or createNotificationChannels, before notifications on them can show on
 * Android 8 and later. One media session is shared lazily for the whole process.
 */
package com.briverex.itime.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import app.moment.MomentRepository
import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import com.briverex.itime.activity.MainActivity
import com.briverex.itime.activity.MomentActivity
import com.briverex.itime.bean.Moment
import com.briverex.itime.service.AppService
import com.briverex.itime.util.ext.getDetailedDateText
import com.briverex.itime.util.target.MomentNotificationTarget
import com.briverex.itime.util.target.NotificationTarget
import org.joda.time.DateTime

/**
 * Holds no instance state: every member lives in the companion object, so callers use the class
 * name directly.
 */
class NotificationUtils {

    /**
     * Passed to the image loaders with the moment; both loaders return Unit before the image is
     * ready, so a finished notification can only reach the caller through this callback.
     */
    interface NotificationListener {
        fun onNotificationReady(notification: Notification)
    }

    companion object {

        /**
         * Each id is used both when its channel is created in createNotificationChannels and when
         * a builder posts to it; a builder's id must match a created channel for the notification
         * to show on Android 8+. Changing a value makes a new channel, while the system keeps the
         * old one with the user's settings.
         */
        const val REFRESH_CHANNEL_ID = "CHANNEL_REFRESH"
        const val COUNTDOWN_CHANNEL_ID = "CHANNEL_COUNTDOWN"
        const val ALARM_CHANNEL_ID = "Phiej9me"
        const val TIME_USAGE_CHANNEL_ID = "hoh0Weemisee"
        const val NOTIFICATION_CHANNEL_ID = "CHANNEL_NOTIFICATION_ID"
        const val REAL_TIME_CHANNEL_ID = "CHANNEL_REAL_TIME_ID"
        const val LOCK_SCREEN_CHANNEL_ID = "CHANNEL_LOCK_SCREEN_ID"
        const val ALERT_CHANNEL_ID = "CHANNEL_ALERT_ID"
        const val OVERLAP_CHANNEL_ID = "aeVa5ui5"
        /**
         * buildMomentNotification puts non-ongoing moments in NOTIFICATION_GROUP and ongoing ones
         * in COUNTDOWN_GROUP; the refresh notification also joins COUNTDOWN_GROUP, so it is
         * bundled with the countdowns.
         */
        const val NOTIFICATION_GROUP = "com.briverex.itime.notification"
        const val COUNTDOWN_GROUP = "com.briverex.itime.notification.countdown"
        /**
         * Created on the first getMediaSession call and then reused for the life of the process;
         * Kotlin's lazy is synchronized by default, so concurrent first calls still get one
         * session, bound to the application context from Utils.getApp().
         */
        private val sharedMediaSession by lazy {
            MediaSessionCompat(Utils.getApp(), "iTime").apply {
                setMetadata(
                    MediaMetadataCompat.fromMediaMetadata(
                        MediaMetadata.Builder().putLong(
                            MediaMetadata.METADATA_KEY_DURATION, -1
                        ).build()
                    )
                )
                setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE)
            }
        }

        /**
         * Changes the passed object in place before writing it through MomentRepository.update, so
         * the caller's copy carries the new flags too; cancelNotification later sets
         * showNotification back to false.
         */
        fun markAsNotified(moment: Moment) {
            moment.let {
                moment.needUpdate = false
                moment.showNotification = true
                MomentRepository.update(moment)
            }
        }

        @Suppress("DEPRECATION")
        fun areNotificationsEnabled(context: Context): Boolean {
            val manager = NotificationManagerCompat.from(context)
            return manager.areNotificationsEnabled()
        }

        @Suppress("DEPRECATION")
        fun buildBigPictureNotification(moment: Moment, bitmap: Bitmap): Notification {
            val app = Utils.getApp()
            val intent = Intent(app, MomentActivity::class.java)
            intent.putExtra("id", moment.id)
            // A PendingIntent starts its activity outside any existing activity, which needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The request code keeps one PendingIntent per moment; toInt keeps the low 32 bits, so
            // ids that differ by a multiple of 2^32 share a code.
            val pi = PendingIntent.getActivity(
                app,
                moment.id.toInt(),
                intent,
                PendingIntentFlags.flags()
            )
            // A null or empty note falls back to the solar date text with the weekday.
            val contentText = if (moment.note.isNullOrEmpty()) moment.getDetailedDateText(
                showWeek = true,
                forceSolar = true
            ) else moment.note
            val builder =
                NotificationCompat.Builder(app, ALARM_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentTitle(moment.name)
                    .setContentText(contentText)
                    .setContentIntent(pi)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                    .setOnlyAlertOnce(true).setLargeIcon(bitmap)
                    .setShowWhen(false)
            return builder.build()
        }

        @Suppress("DEPRECATION")
        fun loadCoverBitmap(moment: Moment, listener: NotificationListener) {
            val app = Utils.getApp()
            ImageLoader.with(app).asBitmap().load(moment.getImageOrDefault(app))
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture)
                .centerCrop()
                .override(300, 300)
                .into(MomentNotificationTarget(moment, listener))
        }

        @Suppress("DEPRECATION")
        fun buildRefreshNotification(context: Context): Notification {
            val builder = NotificationCompat.Builder(context, REFRESH_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
                .setGroup(COUNTDOWN_GROUP)
            // The resource string is used as a format pattern with the formatted current time as
            // its only argument, in the default locale.
            val content = String.format(
                context.getString(R.string.notification_last_refresh_at),
                DateTime.now().formatTime()
            )
            return builder
                .setContentText(content)
                .setContentTitle(context.getString(R.string.forground_refresh))
                .build()
        }

        @Suppress("DEPRECATION")
        fun buildMomentNotification(
            moment: Moment,
            bitmap: Bitmap,
            ongoing: Boolean = false
        ): Notification {
            val app = Utils.getApp()
            val title =
                CountdownBuilder(app).setMoment(moment).setShowName(true).setRoundToDay(true)
                    .build()
            val intent = Intent(app, MomentActivity::class.java)
            intent.putExtra("id", moment.id)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val pi = PendingIntent.getActivity(
                app,
                moment.id.toInt(),
                intent,
                PendingIntentFlags.flags()
            )
            // The moment id and the title as plain text are stored in the notification extras
            // under "id" and "summary".
            val bundle = Bundle()
            bundle.putLong("id", moment.id)
            bundle.putString("summary", title.toString())
            val channelId: String
            val groupName: String
            // Example: ongoing = true gives COUNTDOWN_CHANNEL_ID with COUNTDOWN_GROUP; the default
            // false gives NOTIFICATION_CHANNEL_ID with NOTIFICATION_GROUP. Both channels are
            // created with low importance.
            if (ongoing) {
                channelId = COUNTDOWN_CHANNEL_ID
                groupName = COUNTDOWN_GROUP
            } else {
                channelId = NOTIFICATION_CHANNEL_ID
                groupName = NOTIFICATION_GROUP
            }
            val contentText = if (moment.note.isNullOrEmpty()) moment.getDetailedDateText(
                showWeek = true,
                forceSolar = true
            ) else moment.note
            // Since a tap does not dismiss it and it is ongoing, the notification stays until one
            // of the cancel methods below removes it by the moment id cut to Int.
            val builder = NotificationCompat.Builder(app, channelId)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(title)
                .setContentText(contentText)
                .setContentIntent(pi)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setGroup(groupName)
                .setAutoCancel(false)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setOnlyAlertOnce(true)
                .setLargeIcon(bitmap)
                .setGroupSummary(false)
                .setOngoing(true)
                .setShowWhen(false)
                .setExtras(bundle)
                .setPriority(NotificationCompat.PRIORITY_LOW)
            return builder.build()
        }

        @Suppress("DEPRECATION")
        fun loadBitmapForNotification(moment: Moment, ongoing: Boolean = false, listener: NotificationListener) {
            val app = Utils.getApp()
            ImageLoader.with(app).asBitmap().load(moment.getImageOrDefault(app))
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture)
                .centerCrop()
                .override(300, 300)
                .into(NotificationTarget(moment, ongoing, listener))
        }

        @Suppress("DEPRECATION")
        fun cancelAllNotifications(context: Context) {
            val manager = NotificationManagerCompat.from(context)
            // Clears the group summary 99999 plus one notification per moment due today, using each
            // id cut to Int.
            manager.cancel(99999)
            WorkUtils.getTodayMoments().forEach {
                manager.cancel(it.id.toInt())
            }
        }

        /**
         * Same as cancelAllNotifications.
         */
        fun cancelAll(context: Context) = cancelAllNotifications(context)

        /**
         * Same as createNotificationChannels.
         */
        fun init(context: Context) = createNotificationChannels(context)

        /**
         * Returns getChannelSettingsIntent for the given channel: a PendingIntent to that
         * channel's system settings page.
         */
        fun getContentIntent(context: Context, channelId: String) = getChannelSettingsIntent(context, channelId)

        /**
         * Cancels 99999 first, then the notification of every moment the repository lists as
         * notification-enabled that is not due today. Example: enabled moments with ids 5 and 9,
         * and only id 5 due today, cancels 99999 and 9 and leaves 5 posted.
         */
        fun cancelStaleNotifications(context: Context) {
            val manager = NotificationManagerCompat.from(context)
            manager.cancel(99999)
            val todayMoments = WorkUtils.getTodayMoments()
            MomentRepository.findNotificationEnabled().forEach {
                if (!todayMoments.contains(it))
                    manager.cancel(it.id.toInt())
            }
        }


        /**
         * Builds nine channels and registers them all. Registering an existing id again changes at
         * most its name, description and some importance cases, so the lights, vibration, badge
         * and lock-screen settings here only take effect when a channel is first created.
         */
        fun createNotificationChannels(context: Context) {
            val refreshChannel = NotificationChannel(
                REFRESH_CHANNEL_ID, context.getString(R.string.channel_refresh_name),
                NotificationManager.IMPORTANCE_LOW
            )
            refreshChannel.enableLights(false)
            refreshChannel.setShowBadge(false)
            refreshChannel.enableVibration(false)
            refreshChannel.description =
                context.getString(R.string.channel_refresh_description)
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID, context.getString(R.string.channel_notification_name),
                NotificationManager.IMPORTANCE_LOW
            )
            channel.enableLights(false)
            channel.setShowBadge(false)
            channel.enableVibration(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.description =
                context.getString(R.string.channel_notification_description)
            val ongoingChannel = NotificationChannel(
                COUNTDOWN_CHANNEL_ID, context.getString(R.string.channel_countdown_name),
                NotificationManager.IMPORTANCE_LOW
            )
            ongoingChannel.enableLights(false)
            ongoingChannel.setShowBadge(false)
            ongoingChannel.enableVibration(false)
            ongoingChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            ongoingChannel.description =
                context.getString(R.string.channel_countdown_description)
            // The alarm and alert channels are the only ones with high importance; of all nine,
            // only the alarm channel turns on lights and vibration.
            val alarmChannel = NotificationChannel(
                ALARM_CHANNEL_ID, context.getString(R.string.channel_alarm_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            alarmChannel.enableLights(true)
            alarmChannel.setShowBadge(false)
            alarmChannel.enableVibration(true)
            alarmChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            alarmChannel.description = ""
            // With private lock-screen visibility, used here and for the lock screen channel, a
            // secure lock screen shows these notifications without their contents.
            val overlapWindowChannel = NotificationChannel(
                OVERLAP_CHANNEL_ID, context.getString(R.string.overlap_window),
                NotificationManager.IMPORTANCE_LOW
            )
            overlapWindowChannel.enableLights(false)
            overlapWindowChannel.setShowBadge(false)
            overlapWindowChannel.enableVibration(false)
            overlapWindowChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            overlapWindowChannel.description =
                context.getString(R.string.temporarily_closed_overlap_window)
            val alertChannel =
                NotificationChannel(
                    ALERT_CHANNEL_ID, context.getString(R.string.channel_alert),
                    NotificationManager.IMPORTANCE_HIGH
                )
            alertChannel.enableLights(false)
            alertChannel.setShowBadge(false)
            alertChannel.enableVibration(false)
            alertChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            alertChannel.description =
                context.getString(R.string.channel_alert_description)
            val realTimeChannel = NotificationChannel(
                REAL_TIME_CHANNEL_ID, context.getString(R.string.channel_real_time_widget),
                NotificationManager.IMPORTANCE_LOW
            )
            realTimeChannel.enableLights(false)
            realTimeChannel.setShowBadge(false)
            realTimeChannel.enableVibration(false)
            realTimeChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            realTimeChannel.description = ""
            val lockScreenChannel = NotificationChannel(
                LOCK_SCREEN_CHANNEL_ID, context.getString(R.string.lock_screen_service),
                NotificationManager.IMPORTANCE_LOW
            )
            lockScreenChannel.enableLights(false)
            lockScreenChannel.setShowBadge(false)
            lockScreenChannel.enableVibration(false)
            lockScreenChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            lockScreenChannel.description = ""
            val manager = NotificationManagerCompat.from(context)
            val timeUsageChannel = NotificationChannel(
                TIME_USAGE_CHANNEL_ID, context.getString(R.string.time_usage),
                NotificationManager.IMPORTANCE_LOW
            )
            timeUsageChannel.enableLights(false)
            timeUsageChannel.setShowBadge(false)
            timeUsageChannel.enableVibration(false)
            timeUsageChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            timeUsageChannel.description = ""
            // Registration order has no effect; each of the nine channels is registered once per
            // call.
            manager.createNotificationChannel(refreshChannel)
            manager.createNotificationChannel(ongoingChannel)
            manager.createNotificationChannel(channel)
            manager.createNotificationChannel(realTimeChannel)
            manager.createNotificationChannel(alarmChannel)
            manager.createNotificationChannel(overlapWindowChannel)
            manager.createNotificationChannel(alertChannel)
            manager.createNotificationChannel(lockScreenChannel)
            manager.createNotificationChannel(timeUsageChannel)
        }

        @RequiresApi(Build.VERSION_CODES.O)
        fun getChannelSettingsIntent(
            context: Context,
            channelId: String
        ): PendingIntent? {
            val intent = Intent()
            intent.action = Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            return PendingIntent.getActivity(
                context, System.currentTimeMillis().toInt(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * The PendingIntent behind the ignore button sends AppService the action
         * ACTION_IGNORE_COUNTDOWN with the moment id under "id".
         */
        private fun createIgnorePendingIntent(id: Long, context: Context): PendingIntent {
            val intent = Intent(context, AppService::class.java)
            intent.action = "ACTION_IGNORE_COUNTDOWN"
            intent.putExtra("id", id)
            // The request code is the moment id cut to Int, so each moment's ignore action keeps
            // its own PendingIntent and id extra.
            return ShareHelper.getForegroundPendingIntent(
                context,
                id.toInt(),
                intent
            )
        }

        @Suppress("DEPRECATION")
        fun createIgnoreAction(
            id: Long,
            context: Context
        ): Notification.Action {
            val iconId = R.drawable.anim_trash_outline
            return Notification.Action.Builder(
                iconId, context.getString(R.string.ignore),
                createIgnorePendingIntent(id, context)
            ).build()
        }

        @Suppress("DEPRECATION")
        fun getMediaSession(): MediaSessionCompat = sharedMediaSession

        @RequiresApi(Build.VERSION_CODES.O)
        fun createHideAction(
            context: Context,
            channelId: String
        ): NotificationCompat.Action {
            val pi = getChannelSettingsIntent(context, channelId)
            return NotificationCompat.Action(
                R.drawable.ic_cog_outline,
                context.getString(R.string.hide_notification),
                pi
            )
        }

        @Suppress("DEPRECATION")
        fun getDefaultSoundUri(context: Context): Uri {
            return Uri.parse("android.resource://${context.packageName}/${R.raw.alert}")
        }

        @Suppress("DEPRECATION")
        fun getMainActivityIntent(context: Context, requestCode: Int = 0): PendingIntent =
            PendingIntent.getActivity(
                context,
                requestCode,
                Intent(context, MainActivity::class.java),
                PendingIntentFlags.flags()
            )

        /**
         * Reads the auto-notify preference, which counts as enabled when it has never been set.
         */
        fun isAutoNotifyEnabled(context: Context): Boolean = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getBoolean(context.getString(R.string.key_auto_notify), true)

        @Suppress("DEPRECATION")
        fun cancelNotification(context: Context, id: Long) {
            val manager = NotificationManagerCompat.from(context)
            MomentRepository.findById(id)?.let {
                it.showNotification = false
                MomentRepository.update(it)
            }
            manager.cancel(id.toInt())
            if (!MomentRepository.hasActiveNotification())
                manager.cancel(99999)
        }

        @Suppress("DEPRECATION")
        fun openNotificationSettings(context: Context) {
            val intent = Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            context.startActivity(intent)


        }

    }
}
