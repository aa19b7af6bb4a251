/*
 * Holds the DownloadBuilder and Context for the version-check download flow between init and
 * destroy. Each action runs through doWhenNotNull. With no builder set, the action is skipped and
 * all missions are cancelled instead. init must run before checkAndDeleteAPK can build its path.
 */
package com.allenliu.versionchecklib.v2.builder

import android.annotation.SuppressLint
import android.content.Context
import com.allenliu.versionchecklib.R
import com.allenliu.versionchecklib.core.DownloadManager
import com.allenliu.versionchecklib.utils.ALog
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import java.io.File

object BuilderManager {
    /**
     * The context is held in a singleton. Being lateinit, reading it before init throws.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context
    private var downloadBuilder: DownloadBuilder? = null

    fun checkAndDeleteAPK() {
        doWhenNotNull {
          try {
              // The path is the builder's download folder plus the apk file name, formatted with
              // this package's name.
              val writeFilePath: String = it.downloadAPKPath + context.getString(R.string.versionchecklib_download_apkname, context.packageName)
              // The file at that path is deleted only when checkAPKIsExists reports false. Any
              // exception is printed and swallowed.
              if (!DownloadManager.checkAPKIsExists(context, writeFilePath)) {
                ALog.e("删除本地apk")
                File(writeFilePath).delete()
              }
          } catch (e: Exception) {
              e.printStackTrace()
          }
        }
    }

    fun checkForceUpdate() {
        doWhenNotNull {
            // The listener is optional, so a builder without one does nothing here.
            it.forceUpdateListener?.onShouldForceUpdate()
        }
    }

    fun destroy() {
        // After this, doWhenNotNull skips its block until init sets a builder again.
        downloadBuilder = null
    }

    /**
     * Runs block only while a builder is set by init; otherwise runs isNull, then cancelAllMission,
     * and returns null.
     */
    fun <T> doWhenNotNull(isNull: (() -> T)? = null, block: (DownloadBuilder) -> T): T? {
        // Reads the field once, so the null check and the block see the same builder.
        val builder = downloadBuilder
        return if (builder != null) {
            block(builder)
        } else {
            isNull?.invoke()
            AllenVersionChecker.getInstance().cancelAllMission()
            null
        }
    }

    fun getDownloadBuilder(): DownloadBuilder? = downloadBuilder

    /**
     * Returns the manager itself so calls can be chained.
     */
    fun init(context: Context, downloadBuilder: DownloadBuilder): BuilderManager {
        this.context = context
        this.downloadBuilder = downloadBuilder
        return this
    }
}
