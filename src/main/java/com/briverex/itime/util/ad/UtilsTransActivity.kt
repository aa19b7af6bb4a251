package com.briverex.itime.util.ad

import android.app.Activity

/**
 * The step that unlocks an ad-gated background for a free user by showing a rewarded ad. The ad
 * SDK here is a stand-in that shows no ad, so the unlock goes on at once.
 */
object UtilsTransActivity {
    fun start(activity: Activity, extra: Any?, callback: Callback) = callback.onResult()

    abstract class Callback {
        open fun onResult() {}
    }
}
