// Stand-in for the version-check library's DownloadBuilder: where the APK goes and the force-update listener.
package com.allenliu.versionchecklib.v2.builder

import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener

class DownloadBuilder(val downloadAPKPath: String, val forceUpdateListener: ForceUpdateListener? = null)
