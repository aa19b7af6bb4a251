/*
 * Starts the ADSuyi ad SDK from a caller-supplied Context. initAdSdk builds an init config holding
 * the app ID, privacy consent and flags for each kind of device data the SDK may read, then passes
 * it with a listener whose callbacks only write to the log. Nothing here records whether init has
 * already run, so the caller decides when and how often to call it.
 */
package com.briverex.itime.util.ad

import android.content.Context

import cn.admobiletop.adsuyi.ADSuyiSdk
import cn.admobiletop.adsuyi.config.ADSuyiInitConfig
import cn.admobiletop.adsuyi.listener.ADSuyiInitListener

import com.blankj.utilcode.util.LogUtils

object AdSdkInitializer {

    /**
     * Both callbacks only log, so nothing else in the app reacts to success or failure of the SDK
     * init.
     */
    private class AdSdkInitListener : ADSuyiInitListener {
        override fun onSuccess() {
            LogUtils.d("ADSuyi广告SDK已初始化")
        }

        override fun onFailed(msg: String?) {
            LogUtils.e("初始化失败")
        }
    }

    fun initAdSdk(context: Context) {
        LogUtils.d("初始化ADSuyi广告SDK")
        ADSuyiSdk.getInstance().init(
            context,
            ADSuyiInitConfig.Builder()
                .appId("YOUR_ADSUYI_APP_ID")//应用ID
                .debug(false)//是否开启log
                .agreePrivacyStrategy(true)//是否同意隐私策略
                .isCanUseOaid(true)//是否允许读取oaid
                .isCanUseWifiState(true)//是否允许使用WiFi状态
                .isCanUseLocation(true)//是否允许获取位置信息
                .isCanReadInstallList(false)//是否允许读取安装列表
                .isCanUsePhoneState(true)//是否允许获取设备信息
                .filterThirdQuestion(true)//是否过滤第三方问卷
                //开屏悬浮广告屏蔽配置
                .floatingAdBlockList(
                    false,
                    "cn.admobiletop.adsuyidemo.activity.ad.SplashAdActivity"
                )
                .setOaidCertPath("com.briverex.itime.cert.pem")//设置oaid cert的路径
                .build(),
            AdSdkInitListener()
        );
    }
}
