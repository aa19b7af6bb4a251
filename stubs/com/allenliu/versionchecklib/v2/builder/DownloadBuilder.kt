// Stand-in for the version-check library's DownloadBuilder (minified `v2.builder.b_2`): where the APK goes and the force-update listener.
package com.allenliu.versionchecklib.v2.builder

import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener

class b_2(private val downloadAPKPath: String, private val forceUpdateListener: ForceUpdateListener? = null) {
    /** getDownloadAPKPath */
    fun j(): String = downloadAPKPath

    /** getForceUpdateListener */
    fun o(): ForceUpdateListener? = forceUpdateListener
}
