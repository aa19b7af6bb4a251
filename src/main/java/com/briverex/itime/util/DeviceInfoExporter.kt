/*
 * Builds a DeviceInfo snapshot and exports it together with the account, moments, widgets and
 * labels. The snapshot draws on a stored preference, the analytics channel, device utilities,
 * Build constants and DisplayUtils screen size. exportAndShare calls collectDeviceInfo, serializes
 * the bundle with the shared Gson instance, Base64-encodes it into a text file under the external
 * cache, and passes a FileProvider URI to an activity that can view it. No state is kept between
 * calls, and each export overwrites the same file.
 */
package com.briverex.itime.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import app.moment.LabelRepository
import app.moment.MomentRepository
import app.moment.WidgetRepository
import account.AccountManager
import com.blankj.utilcode.util.DeviceUtils
import com.umeng.analytics.AnalyticsConfig
import com.umeng.socialize.utils.DeviceConfigInternal
import com.briverex.itime.api.result.DeviceInfo
import com.briverex.itime.api.utils.GsonUtil
import java.io.File
import java.io.IOException

/**
 * Collects device identity information and exports the user data to a file
 * that is opened with an external viewer.
 */
object DeviceInfoExporter {
    /**
     * Each call reads fresh values, and the stored OAID becomes an empty string when its
     * preference key is absent.
     */
    fun collectDeviceInfo(context: Context): DeviceInfo {
        return DeviceInfo().apply {
            oaid = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "ub1xaiS8pee7", ""
            )
            channel = AnalyticsConfig.getChannel(context)
            // os is always the fixed string "0" and is not read from the device.
            os = "0"
            mac = DeviceUtils.getMacAddress()
            androidId = DeviceUtils.getAndroidID()
            model = Build.MODEL
            manufacturer = DeviceUtils.getManufacturer()
            product = Build.PRODUCT
            device = Build.DEVICE
            // Width and height come from the system display metrics, so both are in pixels.
            width = DisplayUtils.screenWidth()
            height = DisplayUtils.screenHeight()
        }
    }

    @Throws(IOException::class)
    fun exportAndShare(context: Context) {
        // If externalCacheDir is null, Java's File constructor treats "data" as a bare relative
        // path.
        val directory = File(context.externalCacheDir, "data")
        if (!directory.exists()) {
            // The return value of mkdirs is ignored, so a failure to create the folder only shows
            // up later as an IOException from writeText.
            directory.mkdirs()
        }
        val file = File(directory, "itime.txt")
        val moments = MomentRepository.getAllMoments()
        val userData = UserData(
            user = AccountManager.currentUser,
            devices = collectDeviceInfo(context),
            moments = moments,
            widgets = WidgetRepository.getWidgets(),
            labels = LabelRepository.findAll(),
            premium = AccountManager.isPremium()
        )
        // toByteArray encodes the JSON as UTF-8, and Base64 then makes the file hold one encoded
        // string in place of readable JSON.
        val content = com.blankj.utilcode.util.EncodeUtils.base64Encode2String(
            GsonUtil.getGson().toJson(userData).toByteArray()
        )
        // writeText replaces any earlier export stored in the same file.
        file.writeText(content)

        val uri: Uri = FileProvider.getUriForFile(
            DeviceConfigInternal.context,
            "com.example.countdown.fileprovider",
            file
        )
        val contentResolver = context.contentResolver
        // The provider supplies the MIME type, which may be null, and then the intent carries only
        // the URI.
        val mimeType = contentResolver.getType(uri)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // Without this flag the receiving app could not open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setDataAndType(uri, mimeType)
        }
        // If no installed app handles the view intent, startActivity throws
        // ActivityNotFoundException, which is not covered by the IOException declaration.
        context.startActivity(intent)
    }
}
