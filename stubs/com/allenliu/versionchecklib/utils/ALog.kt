// Stand-in for the version-check library's ALog: its error log.
package com.allenliu.versionchecklib.utils

import android.util.Log

object ALog {
    @JvmStatic fun e(msg: String) {
        Log.e("ALog", msg)
    }
}
