package com.example.countdown.wxapi

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.ToastUtils
import com.briverex.itime.R
import com.tencent.mm.opensdk.modelmsg.SendAuth

/** Asks WeChat for an auth code; WXEntryActivity gets the answer and signs in ("ticker_login") or binds ("ticker_bind"). */
object WeChatHelper {

    fun isWeChatInstalled(context: Context) = WXApiHolder.getApi(context).isWXAppInstalled

    fun login(activity: Activity, state: String = "ticker_bind") {
        if (!isWeChatInstalled(activity)) {
            ToastUtils.showShort(R.string.wechat_doesnt_installed)
            return
        }
        WXApiHolder.getApi(activity).sendReq(SendAuth.Req().apply { scope = "snsapi_userinfo"; this.state = state })
    }
}
