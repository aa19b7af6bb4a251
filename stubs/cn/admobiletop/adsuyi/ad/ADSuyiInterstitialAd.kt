// Stand-in for ADSuyi's ADSuyiInterstitialAd: no ad is ever loaded, so its listener is never called.
package cn.admobiletop.adsuyi.ad

import android.app.Activity
import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams
import cn.admobiletop.adsuyi.ad.listener.ADSuyiInterstitialAdListener

@Suppress("UNUSED_PARAMETER")
class ADSuyiInterstitialAd(activity: Activity) {
    fun setLocalExtraParams(params: ADSuyiExtraParams) = Unit

    fun setListener(listener: ADSuyiInterstitialAdListener) = Unit
}
