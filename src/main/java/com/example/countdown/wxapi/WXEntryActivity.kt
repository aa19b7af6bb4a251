/*
 * Handles WeChat SDK responses to an authorization request and routes them by result code. On
 * success it reads the state and code from the intent extras. A "ticker_login" state exchanges the
 * code for a user in a main-thread coroutine, while "ticker_bind" passes it to the bind call. Both
 * paths report through EventBus BindEvent posts and finish the activity. Responses with command
 * type 2 go to the parent callback unchanged. Cancelled, denied and failed responses show a toast
 * and are logged.
 */
package com.example.countdown.wxapi

import android.content.Intent
import android.widget.Toast
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.R
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.weixin.view.WXCallbackActivity
import com.briverex.itime.api.Api
import com.briverex.itime.api.UserApi
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.api.result.User
import com.briverex.itime.api.result.enums.ClientType
import com.briverex.itime.api.service.WeChatApi
import com.briverex.itime.util.ext.networkRequest
import event.BindEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class WXEntryActivity : WXCallbackActivity() {

    /**
     * Bundle keys from which onResp reads the response state, the authorization code and the
     * command type.
     */
    private val stateKey: String = "_wxapi_sendauth_resp_state"
    private val tokenKey: String = "_wxapi_sendauth_resp_token"
    private val commandTypeKey = "_wxapi_command_type"
    /**
     * Holds the command type of the latest response, or -1 when that extra is absent.
     */
    private var commandType = -1

    /**
     * Koin-injected service used only by the login path.
     */
    private val weChatApi: WeChatApi by inject()

    /**
     * Main-dispatcher scope for the login request, cancelled in onDestroy.
     */
    private val coroutineScope = MainScope()

    /**
     * Sends the code to the bind call. Success posts a bindSuccess event for listeners, and
     * failure shows the error message as a toast.
     */
    private fun bindWechat(intent: Intent, code: String?) {
        LogUtils.d("绑定开始")
        UserApi.getInstance().bindWechat(this, code, object : Api.ResultsCallback<User> {
            override fun onSuccess(list: List<User>?) {
                EventBus.getDefault().post(BindEvent(BindEvent.BindEventType.bindSuccess()))
                LogUtils.d("绑定成功")
                // Bind finishes the activity on both success and failure.
                finish()
            }

            override fun onFailure(error: ResultError?) {
                Toast.makeText(application, error?.message, Toast.LENGTH_SHORT).show()
                finish()
            }
        })
    }

    /**
     * Exchanges the code for a user through the WeChat login endpoint. An empty result list posts
     * no event, but the activity still finishes.
     */
    private fun loginWithCode(intent: Intent, code: String?) {
        // Only the keys are logged, the bundle carries the auth token
        LogUtils.i("${intent.extras?.keySet()}")
        coroutineScope.launch {
            networkRequest({
                // A null code is sent as an empty string.
                weChatApi.login(code ?: "", ClientType.ANDROID)
            }, { result ->
                if (result.data.isNotEmpty()) {
                    // Only the first user in the result is used for the analytics sign-in and the
                    // loginSuccess event.
                    val user = result.data[0]
                    MobclickAgent.onEvent(application, "USER_SIGN_IN")
                    MobclickAgent.onProfileSignIn("WeChat", user.id.toString())
                    EventBus.getDefault()
                        .post(BindEvent(BindEvent.BindEventType.loginSuccess(), user))
                }
            })
            // Sits after networkRequest inside the coroutine, so it runs once that call has
            // returned, whatever the result held.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops a login coroutine that is still running once the activity is
        // destroyed.
        coroutineScope.cancel()
    }

    /**
     * 这里处理调用微信登录之后的响应
     */
    override fun onResp(baseResp: BaseResp) {
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // The !! assumes the response intent carries extras, and a missing bundle throws
                // here.
                commandType = intent.extras!!.getInt(commandTypeKey, -1)
                if (commandType == 2) {
                    super.onResp(baseResp)
                    return
                }
                val state = intent.extras!!.getString(stateKey)
                val code = intent.extras!!.getString(tokenKey)
                LogUtils.d("WeChat OAuth:state-%s", state)
                // A state that matches neither value starts no request.
                if (state == "ticker_login") {
                    loginWithCode(intent, code)
                }
                if (state == "ticker_bind") {
                    bindWechat(intent, code)
                }

                // Returning here skips the log below, so that log covers only non-OK codes.
                return
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                Toast.makeText(this, R.string.cancel_login, Toast.LENGTH_SHORT).show()
                // Cancellation is the only error that posts an event. Denial and other errors only
                // show a toast.
                EventBus.getDefault().post(BindEvent(BindEvent.BindEventType.loginCancel()))
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> Toast.makeText(this, R.string.denied_auth, Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(this, baseResp.errStr, Toast.LENGTH_SHORT).show()
        }

        LogUtils.d(
            "WechatLogin:openId-%s,type-%s,errStr-%s,code-%s",
            baseResp.openId,
            baseResp.type,
            baseResp.errStr,
            baseResp.errCode
        )
    }

    companion object {
        private const val TAG = "WX ENTRY"
        const val LOGIN_TYPE = 1
        const val BIND_TYPE = 2
    }
}
