/*
 * Gathers app-wide helpers on one object with no mutable state: share boards through the social
 * share SDK, service and activity launching, picker and crop setup, and device and language
 * checks. Each share method builds the same centered, circular-icon board over one fixed platform
 * list and passes an optional listener through. Image picking uses request code 802 by default, so
 * the caller's onActivityResult must check that code. Both reminder checks read one stored
 * timestamp and treat a missing value as now.
 */
package com.briverex.itime.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.preference.PreferenceManager
import com.blankj.utilcode.util.ToastUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.shareboard.ShareBoardConfig
import com.briverex.itime.R
import com.briverex.itime.activity.MainActivity
import com.briverex.itime.service.AppService
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.Locale
import org.joda.time.DateTime

object ShareHelper {

    /**
     * Each share method spreads this array as varargs, so every share board offers exactly these
     * six targets.
     */
    private val SHARE_PLATFORMS = arrayOf(
        SHARE_MEDIA.WEIXIN,
        SHARE_MEDIA.WEIXIN_CIRCLE,
        SHARE_MEDIA.QQ,
        SHARE_MEDIA.QZONE,
        SHARE_MEDIA.EMAIL,
        SHARE_MEDIA.SMS
    )

    /**
     * Sends the file with fixed text and subject; the board style is rebuilt per call, so a style
     * change must be made in all four share methods.
     */
    fun shareFile(activity: Activity, file: File, listener: UMShareListener? = null) {
        val config = ShareBoardConfig()
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER)
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR)
        config.setCancelButtonVisibility(true)
        ShareAction(activity)
            .setDisplayList(*SHARE_PLATFORMS)
            .withFile(file)
            .withText("iTime")
            .withSubject("Data")
            .setCallback(listener)
            .open(config)
    }

    /**
     * The subject here is the literal app name, not a string resource, so it is not localized.
     */
    fun shareText(activity: Activity, text: String, listener: UMShareListener? = null) {
        val config = ShareBoardConfig()
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER)
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR)
        config.setCancelButtonVisibility(true)
        ShareAction(activity)
            .setDisplayList(*SHARE_PLATFORMS)
            .withText(text)
            .withSubject("iTime")
            .setCallback(listener)
            .open(config)
    }

    /**
     * On API 26+ the started service must call startForeground soon (for example through
     * startForegroundCompat), or the system stops the app.
     */
    fun startAppService(context: Context, action: String = "") {
        val intent = Intent(context, AppService::class.java)
        intent.action = action
        ContextCompat.startForegroundService(context, intent)
    }

    /**
     * If no installed app handles the help URL, startActivity throws ActivityNotFoundException to
     * the caller.
     */
    fun openHelp(context: Context) {
        val uri = context.getString(R.string.url_help)
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }

    /**
     * The explicit component intent stops the running instance no matter which action started it.
     */
    fun <T : Service> stopService(context: Context, clazz: Class<T>) {
        context.stopService(Intent(context, clazz))
    }

    /**
     * From API 34 the type argument is passed, defaulting to special use when null. The service
     * must declare that type in the manifest, or startForeground throws. Older releases use the
     * two-argument overload.
     */
    fun startForegroundCompat(service: Service, id: Int, notification: Notification, serviceType: Int? = null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            service.startForeground(id, notification, serviceType ?: ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            service.startForeground(id, notification)
        }
    }

    @Suppress("DEPRECATION")
    fun openAppStore(context: Context) {
        val uri = Uri.parse(String.format("market://details?id=%s", context.applicationContext.packageName))
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        // Only opens the store link when at least one app resolves the market scheme. Otherwise it
        // shows a toast instead of throwing.
        val marketApps = context.packageManager.queryIntentActivities(myAppLinkToMarket, 0)
        if (marketApps.size > 0) {
            val linkToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK lets callers pass a non-Activity context such as a service or the
            // application.
            linkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(linkToMarket)
        } else {
            ToastUtils.showShort(context.getString(R.string.err_cant_open_app_store))
        }
    }

    @SuppressLint("WrongConstant")
    fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From API 34, non-system broadcasts need an explicit export flag. Exported means
            // broadcasts from other apps that match the filter are delivered too.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    @Suppress("DEPRECATION")
    fun openMainActivity(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK drops every activity in the target task, so MainActivity
        // becomes its root and Back does not return to earlier screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    fun pickImage(activity: Activity) {
        pickImageForResult(activity)
    }

    /**
     * The result reaches activity.onActivityResult under requestCode (802 by default). If no
     * picker app exists, the user gets a toast instead of a crash.
     */
    fun pickImageForResult(activity: Activity, requestCode: Int = 802) {
        try {
            activity.startActivityForResult(createImagePickerIntent(activity), requestCode)
        } catch (_: android.content.ActivityNotFoundException) {
            Toast.makeText(activity, R.string.file_picker_not_found, Toast.LENGTH_SHORT).show()
        }
    }

    fun pickImageFromFragment(fragment: Fragment) {
        pickImageFromFragmentForResult(fragment)
    }

    /**
     * Builds the same chooser as createImagePickerIntent but launches it from the fragment, so the
     * result reaches the fragment rather than its activity.
     */
    fun pickImageFromFragmentForResult(fragment: Fragment, requestCode: Int = 802) {
        try {
            val chooser = Intent.createChooser(
                Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = "image/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png", "image/jpg"))
                },
                fragment.getString(R.string.select_image)
            )
            // EXTRA_INITIAL_INTENTS adds the gallery ACTION_PICK entry beside the GET_CONTENT
            // handlers in one chooser.
            chooser.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                arrayOf<Parcelable>(
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
                        type = "image/*"
                        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png", "image/jpg"))
                    }
                )
            )
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(chooser, requestCode)
        } catch (_: android.content.ActivityNotFoundException) {
            Toast.makeText(fragment.context, R.string.file_picker_not_found, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the chooser without launching it, so callers can start it with their own launcher or
     * request code.
     */
    fun createImagePickerIntent(context: Context): Intent {
        val chooser = Intent.createChooser(
            Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png", "image/jpg"))
            },
            context.getString(R.string.select_image)
        )
        chooser.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            arrayOf<Parcelable>(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
                    type = "image/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png", "image/jpg"))
                }
            )
        )
        return chooser
    }

    fun createVideoPickerIntent(): Intent {
        // Not wrapped in a chooser or try block, so a missing handler surfaces when the caller
        // launches it. The MIME extra narrows to MP4 only where the picker honors it.
        return Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).apply {
            type = "video/*"
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/mp4"))
        }
    }

    /**
     * Shared by PictureCropEngine. Quality 50 JPEG trades detail for small output files.
     */
    fun createCropOptions(): UCrop.Options {
        val options = UCrop.Options()
        options.setToolbarColor(Color.WHITE)
        options.setStatusBarColor(Color.WHITE)
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        options.setCompressionQuality(50)
        return options
    }

    /**
     * Targets a foreground service, so the service it starts must call startForeground. The
     * default IMMUTABLE flag is mandatory from API 31. UPDATE_CURRENT makes a later call with a
     * matching requestCode and intent replace the existing extras.
     */
    fun getForegroundPendingIntent(context: Context, requestCode: Int, intent: Intent, flag: Int = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT): PendingIntent {
        return PendingIntent.getForegroundService(context, requestCode, intent, flag)
    }

    fun shareAppPicture(activity: Activity, listener: UMShareListener? = null) {
        // The share image is decoded from resources on every call.
        val thumb = UMImage(activity, BitmapFactory.decodeResource(activity.resources, R.drawable.share_pic))
        val config = ShareBoardConfig()
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER)
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR)
        config.setCancelButtonVisibility(true)
        ShareAction(activity)
            .setDisplayList(*SHARE_PLATFORMS)
            .withMedia(thumb)
            .withText("iTime")
            .withSubject("")
            .setCallback(listener)
            .open(config)

        // Recorded as soon as the board opens, before the user picks a platform or cancels.
        AnalyticsTracker.recordShare(activity)
    }

    fun shareScreenshot(content : String, bitmap: Bitmap?, activity: Activity, listener: UMShareListener? = null) {
        val config = ShareBoardConfig()
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER)
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR)
        config.setCancelButtonVisibility(true)
        // Falls back to the screenshot URL resource when no bitmap is given.
        var thumb = UMImage(activity, activity.getString(R.string.url_screenshot))
        if (null != bitmap) {
            thumb = UMImage(activity, bitmap)
        }
        ShareAction(activity)
            .setDisplayList(*SHARE_PLATFORMS)
            .withMedia(thumb)
            .withSubject(activity.getString(R.string.app_name))
            .withText(content)
            .setCallback(listener)
            .open(config)

    }

    /** Outside mainland China's app ecosystem (judged by language): Google instead of WeChat. */
    fun isOversea(): Boolean = !isChinese(com.blankj.utilcode.util.Utils.getApp())

    /**
     * Reads the primary locale through the deprecated configuration.locale. The prefix test counts
     * zh-CN, zh-TW and zh-HK all as Chinese.
     */
    fun isChinese(context: Context): Boolean {
        val language = context.resources.configuration.locale.language
        return language.startsWith("zh")
    }

    /**
     * Returns false unconditionally, so isHuawei always goes on to the manufacturer and brand
     * check.
     */
    fun isBlocked(): Boolean {
        return false
    }

    /** Drops the launcher shortcuts of the moments, once the local data is wiped. */
    fun clear(context: Context) = ShortcutManagerCompat.removeAllDynamicShortcuts(context)

    /**
     * True while under 20 days have passed since the stored time. With no stored value it defaults
     * to now, and now plus 20 days is after now, so the result is true. Stored 25 days ago: that
     * plus 20 is 5 days ago, not after now, so false.
     */
    fun isReminderDue(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val now = DateTime.now()
        val lastShown = prefs.getLong("xih3Sha1Caeab", now.millis)
        return DateTime(lastShown).plusDays(20).isAfter(now)
    }

    /**
     * Same test with a 30-day window, on vivo only. It reads the same preference key, so both
     * windows count from one timestamp.
     */
    fun isVivoReminderDue(context: Context): Boolean {
        if (isVivo()) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val now = DateTime.now()
            val lastShown = prefs.getLong("xih3Sha1Caeab", now.millis)
            return DateTime(lastShown).plusDays(30).isAfter(now)
        }
        return false
    }

    fun isHuawei(): Boolean {
        if (isBlocked()) {
            return false
        }

        // Matches when either manufacturer or brand contains huawei in any case.
        return android.os.Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("huawei", true) || android.os.Build.BRAND.lowercase(
            Locale.getDefault()
        ).contains("huawei", true)
    }

    fun isSamsung(): Boolean {
        // Samsung and Oppo need an exact manufacturer match ignoring case. Vivo and Xiaomi match
        // any manufacturer string containing the name.
        return android.os.Build.MANUFACTURER.equals("samsung", true)
    }

    fun isVivo(): Boolean {
        return android.os.Build.MANUFACTURER.contains("vivo", true)
    }

    fun isOppo(): Boolean {
        return android.os.Build.MANUFACTURER.equals("oppo", true)
    }

    fun isXiaomi(): Boolean {
        return android.os.Build.MANUFACTURER.contains("xiaomi", true)
    }

    /**
     * Has no body. Calling it only makes sure the object, and with it the platform array, is
     * initialized.
     */
    fun init() {
    }
}
