// Stand-in for the version-check library's DownloadManager: whether a downloaded update APK is usable.
package com.allenliu.versionchecklib.core

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import java.io.File

object DownloadManager {
    /** The file is an APK of this app with another version than the installed one. */
    @JvmStatic fun checkAPKIsExists(context: Context, downloadPath: String): Boolean {
        if (!File(downloadPath).exists()) return false
        return try {
            val apk = context.packageManager.getPackageArchiveInfo(downloadPath, 0) ?: return false
            val own = context.packageManager.getPackageInfo(context.packageName, 0)
            context.packageName.equals(apk.packageName, true) &&
                PackageInfoCompat.getLongVersionCode(own) != PackageInfoCompat.getLongVersionCode(apk)
        } catch (e: Exception) {
            false
        }
    }
}
