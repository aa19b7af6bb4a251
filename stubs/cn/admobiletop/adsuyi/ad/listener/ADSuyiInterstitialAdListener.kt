// Stand-in for ADSuyi's ADSuyiInterstitialAdListener: the interstitial's events.
package cn.admobiletop.adsuyi.ad.listener

import cn.admobiletop.adsuyi.ad.data.ADSuyiInterstitialAdInfo
import cn.admobiletop.adsuyi.ad.error.ADSuyiError

interface ADSuyiInterstitialAdListener {
    fun onAdReceive(adSuyiInterstitialAdInfo: ADSuyiInterstitialAdInfo)
    fun onAdExpose(adSuyiInterstitialAdInfo: ADSuyiInterstitialAdInfo)
    fun onAdClick(adSuyiInterstitialAdInfo: ADSuyiInterstitialAdInfo)
    fun onAdFailed(adSuyiError: ADSuyiError)
    fun onAdClose(adSuyiInterstitialAdInfo: ADSuyiInterstitialAdInfo)
    fun onAdReady(adSuyiInterstitialAdInfo: ADSuyiInterstitialAdInfo)
}
