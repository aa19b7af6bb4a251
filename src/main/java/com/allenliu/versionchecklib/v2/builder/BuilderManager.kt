package com.allenliu.versionchecklib.v2.builder

import android.annotation.SuppressLint
import android.content.Context
import com.allenliu.versionchecklib.R
import com.allenliu.versionchecklib.core.c
import java.io.File

object a_2 {
    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context
    private var a_6: b_2? = null

    fun a() {
        d {
          try {
              val writeFilePath: String = it.j() + context.getString(R.string.versionchecklib_download_apkname, context.packageName)
              if (!c.e(context, writeFilePath)) {
                i1.a_2.a("删除本地apk")
                File(writeFilePath).delete()
              }
          } catch (e: Exception) {
              e.printStackTrace()
          }
        }
    }

    fun b() {
        d {
            it.o()?.a()
        }
    }

    fun c() {
        // After this, d skips its block until h sets a builder again.
        a_6 = null
    }

    /**
     * Runs block only while a builder is set by h; otherwise runs noArg, then the fallback call,
     * and returns null.
     */
    fun <T> d(noArg: (() -> T)? = null, block: (b_2) -> T): T? {
        val builder = a_6
        return if (builder != null) {
            block(builder)
        } else {
            noArg?.invoke()
            com.allenliu.versionchecklib.v2.a_2.d().a()
            null
        }
    }

    fun g(): b_2? = a_6

    fun h(context: Context, downloadBuilder: b_2): a_2 {
        this.context = context
        a_6 = downloadBuilder
        return this
    }
}
