// Stand-in for the WeChat open SDK's openapi (WXAPIFactory, IWXAPI, IWXAPIEventHandler) and for the WeChat app
// itself: WeChat is installed and holds this device's one account, named by an id kept in the app's private
// preferences. A sign-in request is answered as WeChat does, by starting <applicationId>.wxapi.WXEntryActivity
// with the answer (ERR_OK, the request's state, the account's code as the token); any other request gets no answer.
package com.tencent.mm.opensdk.openapi

import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.util.UUID

interface IWXAPIEventHandler {
    fun onReq(req: BaseReq)
    fun onResp(resp: BaseResp)
}

interface IWXAPI {
    val isWXAppInstalled: Boolean
    fun registerApp(appId: String?): Boolean
    fun sendReq(req: BaseReq): Boolean
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean
}

object WXAPIFactory {
    @JvmStatic
    @JvmOverloads
    fun createWXAPI(context: Context, appId: String?, checkSignature: Boolean = false): IWXAPI = WeChat(context)
}

private const val COMMAND = "_wxapi_command_type"
private const val ERR_CODE = "_wxapi_baseresp_errcode"
private const val STATE = "_wxapi_sendauth_resp_state"
private const val TOKEN = "_wxapi_sendauth_resp_token"

private class WeChat(private val context: Context) : IWXAPI {
    override val isWXAppInstalled = true

    override fun registerApp(appId: String?) = true

    override fun sendReq(req: BaseReq): Boolean {
        if (req !is SendAuth.Req) return false
        val prefs = context.getSharedPreferences("wechat_account", Context.MODE_PRIVATE)
        val account = prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
        val pkg = context.packageName
        context.startActivity(Intent().setClassName(pkg, "$pkg.wxapi.WXEntryActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(COMMAND, ConstantsAPI.COMMAND_SENDAUTH).putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
            .putExtra(STATE, req.state).putExtra(TOKEN, account))
        return true
    }

    override fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean {
        if (intent.getIntExtra(COMMAND, 0) != ConstantsAPI.COMMAND_SENDAUTH) return false
        handler.onResp(SendAuth.Resp().apply {
            errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM)
            state = intent.getStringExtra(STATE)
            code = intent.getStringExtra(TOKEN)
        })
        return true
    }
}
