/*
 * Boot step that registers the WeChat and QQ share credentials and their file-provider
 * authorities, then initializes Umeng for phone devices with logging off and automatic page
 * collection. It then initializes GoogleHelper and AdOuterChainConfig and logs the channel that
 * Umeng reports.
 */
package com.briverex.itime.util.boottask

import com.blankj.utilcode.util.LogUtils
import com.umeng.analytics.AnalyticsConfig
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.briverex.itime.util.AdOuterChainConfig
import com.briverex.itime.util.GoogleHelper

import startup.BootTask

class ThirdPartySdkInitTask : BootTask() {
    override fun run() {
        PlatformConfig.setWeixin(
            "YOUR_WECHAT_APP_ID",
            "YOUR_WECHAT_APP_SECRET"
        )
        PlatformConfig.setWXFileProvider("com.example.countdown.fileprovider")
        PlatformConfig.setQQZone(
            "YOUR_QQ_APP_ID",
            "YOUR_QQ_APP_KEY"
        )
        PlatformConfig.setQQFileProvider("com.example.countdown.fileprovider")
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "", UMConfigure.DEVICE_TYPE_PHONE, "")

        // 这里初始化umeng sdk

        UMConfigure.setLogEnabled(false)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        // Only the effect of creating the instance is needed; the returned helper is discarded.
        GoogleHelper.getInstance(context)

        AdOuterChainConfig.init(context)

        // The channel is read after UMConfigure.init has run.
        LogUtils.d("App Channel", AnalyticsConfig.getChannel(context))
    }
}
