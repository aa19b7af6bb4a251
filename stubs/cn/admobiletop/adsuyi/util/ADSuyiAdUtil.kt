// Stand-in for ADSuyi's ADSuyiAdUtil: showing an interstitial; there is none to show.
package cn.admobiletop.adsuyi.util

import android.app.Activity
import cn.admobiletop.adsuyi.ad.data.ADSuyiInterstitialAdInfo

object ADSuyiAdUtil {
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic fun showInterstitialAdConvenient(activity: Activity, adInfo: ADSuyiInterstitialAdInfo) = Unit
}
