// Stand-in for the version-check library's ForceUpdateListener; a() is onShouldForceUpdate under its minified name.
package com.allenliu.versionchecklib.v2.callback

fun interface ForceUpdateListener {
    fun a()
}
