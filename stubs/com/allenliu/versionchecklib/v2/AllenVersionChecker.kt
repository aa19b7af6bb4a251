// Stand-in for the version-check library's AllenVersionChecker: no check or download runs here.
package com.allenliu.versionchecklib.v2

object AllenVersionChecker {
    @JvmStatic fun getInstance(): AllenVersionChecker = this

    /** There is no running download to cancel. */
    fun cancelAllMission() = Unit
}
