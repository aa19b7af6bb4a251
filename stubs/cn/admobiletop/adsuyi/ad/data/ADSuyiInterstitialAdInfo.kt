// Stand-in for ADSuyi's ADSuyiInterstitialAdInfo: a received interstitial (never made here).
package cn.admobiletop.adsuyi.ad.data

class ADSuyiInterstitialAdInfo
