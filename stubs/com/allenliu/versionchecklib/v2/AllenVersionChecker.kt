// Stand-in for the version-check library's AllenVersionChecker (minified `v2.a_2`): no check or download runs here.
package com.allenliu.versionchecklib.v2

object a_2 {
    /** getInstance */
    @JvmStatic fun d(): a_2 = this

    /** cancelAllMission: there is no running download to cancel. */
    fun a() = Unit
}
