// Stand-in for the version-check library's ForceUpdateListener.
package com.allenliu.versionchecklib.v2.callback

fun interface ForceUpdateListener {
    fun onShouldForceUpdate()
}
