// Stand-in for Umeng share's DeviceConfigInternal: the application context.
package com.umeng.socialize.utils

import android.content.Context
import com.blankj.utilcode.util.Utils

object DeviceConfigInternal {
    @JvmStatic val context: Context get() = Utils.getApp()
}
