/*
 * Decides whether an external-link ad may be shown and opens it, using values from UMRemoteConfig
 * and a stored timestamp of the last opening. init must run first: it loads defaults from an XML
 * resource, starts the config service, then turns on auto-update and registers the listener that
 * activates each fetched config. shouldShowOuterChain combines the remote switch with a three-day
 * pause after the last opening. openOuterChain starts that pause and launches a VIEW intent.
 */
package com.briverex.itime.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener
import com.briverex.itime.Preference
import com.briverex.itime.R
import org.joda.time.LocalDateTime
import java.util.Date

object AdOuterChainConfig {

  /**
   * Epoch milliseconds of the last openOuterChain call, persisted through Preference; -1 means no
   * ad has been opened yet.
   */
  private val showAdDatePref = Preference("show_outer_ad_date", -1L)
  private var lastShowAdDate: Long by showAdDatePref

  const val KEY_SHOW_OUTER_CHAIN = "ad_show_outer_chain"
  const val KEY_OUTER_CHAIN_IMAGE = "ad_outer_chain_image"
  const val KEY_OUTER_CHAIN_URL = "ad_outer_chain_url"

  const val IMAGES_DIR = "images"

  private fun configureRemoteConfig() {
    val configSettings = RemoteConfigSettings.Builder()
      .setAutoUpdateModeEnabled(true)
      .build()
    UMRemoteConfig.getInstance().setConfigSettings(configSettings)
    // Fetched values only become visible to the getters after this listener's onFetchComplete
    // activates them.
    UMRemoteConfig.getInstance().setOnNewConfigfecthed(RemoteConfigStatusListener())
  }

  val outerChainImage: String?
    get() = UMRemoteConfig.getInstance().getConfigValue(KEY_OUTER_CHAIN_IMAGE)

  val outerChainUrl: String?
    get() = UMRemoteConfig.getInstance().getConfigValue(KEY_OUTER_CHAIN_URL)

  fun init(context: Context) {
    UMRemoteConfig.getInstance().run {
      // Defaults are set before init so getConfigValue has the XML values until a fetched config
      // is activated.
      setDefaults(R.xml.cloud_config_parms)
      init(context)
    }
    configureRemoteConfig()
  }

  fun shouldShowOuterChain(): Boolean {
    val lastShowAd = LocalDateTime(lastShowAdDate)
    val now = LocalDateTime.now()
    // toBoolean is true only when the string equals "true", ignoring case; any other value turns
    // the ad off.
    val show = UMRemoteConfig.getInstance().getConfigValue(KEY_SHOW_OUTER_CHAIN).toBoolean()
    if (lastShowAdDate == -1L) {
      return show
    }
    // Example: last shown at noon on day 10. At noon on day 12, now minus 3 days is noon on day 9,
    // which is earlier, so false. At noon on day 13 the two are equal, compareTo gives 0, and the
    // remote switch decides.
    return if (now.minusDays(3).compareTo(lastShowAd) < 0) {
      false
    } else {
      show
    }
  }

  fun openOuterChain(url: String?) {
    if (url == null) return

    // Stored before the intent is launched, so shouldShowOuterChain returns false for the next
    // three days.
    lastShowAdDate = Date().time

    val intent = Intent()
    intent.action = Intent.ACTION_VIEW
    intent.data = Uri.parse(url)
    ActivityUtils.startActivity(intent)
    AnalyticsTracker.logEvent(ActivityUtils.getTopActivity(), "OUTER_CHAIN_AD_OPENED")
  }

  class RemoteConfigStatusListener : OnConfigStatusChangedListener {
    override fun onActiveComplete() {
      LogUtils.i("updateRemoteConfig", "new config actived")
      LogUtils.i("updateRemoteConfig", shouldShowOuterChain().toString())
      LogUtils.i("updateRemoteConfig", outerChainImage.toString())
      LogUtils.i("updateRemoteConfig", outerChainUrl.toString())
    }

    override fun onFetchComplete() {
      // Activation makes the fetched values current for outerChainImage, outerChainUrl and the
      // show switch.
      UMRemoteConfig.getInstance().activeFetchConfig()
      LogUtils.i("updateRemoteConfig", "onFetchComplete")
    }

  }

}
