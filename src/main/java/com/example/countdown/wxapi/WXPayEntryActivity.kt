/*
 * Handles the WeChat payment result and, if it succeeded, refreshes the user's premium status from
 * the server before closing. onCreate reads the command type from the launch intent's extras and
 * passes the intent to the WeChat SDK, which calls back onReq or onResp on this activity. onResp
 * branches on response type and error code. Only a successful pay response starts a coroutine that
 * shows a loading dialog, fetches premium info, posts it as a BindEvent and then finishes. Every
 * other path finishes at once, and onDestroy cancels the coroutine scope.
 */
package com.example.countdown.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.briverex.itime.api.service.PremiumApi
import com.briverex.itime.ui.dialog.LoadingDialogFragment
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.ext.networkRequest
import account.AccountManager
import event.BindEvent
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private val transactionKey = "_wxapi_baseresp_transaction"

    /**
     * Extra key that onCreate reads to fill commandType.
     */
    private val commandTypeKey = "_wxapi_command_type"

    private val authStateKey = "_wxapi_sendauth_resp_state"

    private val authTokenKey = "_wxapi_sendauth_resp_token"

    /**
     * Stays -1 when the launch intent has no command-type extra.
     */
    private var commandType = -1

    private val premiumApiLazy: PremiumApi by inject()
    private val premiumApi: PremiumApi
        get() = premiumApiLazy

    /**
     * Main-thread scope, so the network callbacks can show toasts and touch the dialog; cancelling
     * it in onDestroy stops a request still in flight.
     */
    private val scope = MainScope()
    private val loadingDialog: LoadingDialogFragment = LoadingDialogFragment()

    companion object {
        private const val TAG = "WX ENTRY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.d("WX onCreate")
        super.onCreate(savedInstanceState)
        // The non-null assertion requires the activity to be launched with extras; without them
        // onCreate throws before the SDK sees the intent.
        LogUtils.d("WX Command Type:%d", intent.extras!!.getInt(commandTypeKey, -1).also {
            commandType = it
        })
        // The SDK reads the intent and routes the result to this activity's onReq or onResp.
        WXApiHolder.getApi(this).handleIntent(intent, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onReq(baseReq: BaseReq) {
        LogUtils.d("WX onReq")
    }

    override fun onResp(baseResp: BaseResp) {
        Log.d(TAG, "WX onResp")
        Log.d(TAG, "onResp,errCode=")
        when (baseResp.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                when (baseResp.errCode) {
                    // 正常返回，携带结果
                    0 -> {
                        // The user is read before the request and asserted non-null in onSuccess,
                        // so a logged-in user is required for the success path.
                        val user = AccountManager.getUser()
                        loadingDialog.show(supportFragmentManager, "LOADING")
                        // 向服务器查询会员信息
                        scope.launch {
                            // onSuccess posts only the first entry of the returned data, so the
                            // response must hold at least one item.
                            networkRequest(
                                onRequest = {
                                    premiumApi.getPremiumInfo()
                                },
                                onSuccess = {
                                    EventBus.getDefault().post(BindEvent(BindEvent.premiumType, it.data[0]))
                                    Toast.makeText(this@WXPayEntryActivity,
                                        R.string.thanks_for_your_support,
                                        Toast.LENGTH_SHORT).show()
                                    AnalyticsTracker.onPaySuccess(this@WXPayEntryActivity, user!!)
                                },
                                onError = {
                                    Toast.makeText(this@WXPayEntryActivity, it.message, Toast.LENGTH_SHORT).show()
                                }
                            )
                            // Runs after networkRequest returns, so the dialog closes and the
                            // activity finishes on success and failure alike.
                            loadingDialog.dismiss()
                            finish()
                        }
                    }

                    // 用户取消正常返回
                    -2 -> {
                        // Error code -2 shows a cancel message before closing.
                        Toast.makeText(this, R.string.cancel_pay, Toast.LENGTH_SHORT).show()
                        finish()
                    }

                    else -> {
                        // Any other error code closes silently, with no message to the user.
                        finish()
                    }
                }
            }
            else -> {
                // Responses of any type other than payment close the activity without further
                // handling.
                finish()
            }
        }
    }
}
