package com.example.countdown.wxapi

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.PlatformConfig

/** The one WeChat SDK handle, registered under the app's WeChat app id. */
object WXApiHolder {
    private var api: IWXAPI? = null

    fun getApi(context: Context): IWXAPI = api ?: WXAPIFactory.createWXAPI(context.applicationContext, PlatformConfig.wxAppId, true)
        .also { it.registerApp(PlatformConfig.wxAppId); api = it }
}
