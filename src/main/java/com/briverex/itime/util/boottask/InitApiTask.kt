/*
 * Boot step, run on the main thread, that initializes Api with the base URL, app key and secret of
 * the current ApiConfigs entry. It also installs a shared error callback that picks the message to
 * show, clears the session when credentials expire, and shows a toast only when the caller asks
 * for one.
 */
package com.briverex.itime.util.boottask

import account.AccountManager
import apiconfig.ApiConfigs

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.R
import com.briverex.itime.api.Api
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.bean.model.UserModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import startup.BootTask

class InitApiTask : BootTask(), KoinComponent {

    private val mUserModel: UserModel by inject()

    private fun handleApiError(error: ResultError, toast: Boolean) {
        LogUtils.e("${error.code}:${error.message}")
        var msg = error.message
        when (error.code) {
            // Codes 1003 and 401 replace the message with the expired-info text, log the account
            // out and set the injected UserModel's user to null.
            1003, 401 -> {
                msg =
                    context.getString(R.string.user_info_expired)
                AccountManager.logout()
                mUserModel.updateUser(null)
            }
            ResultError.UNKNOWN_HOST -> {
                msg = context.getString(R.string.check_your_connection)
            }
            // Permission-denied errors return early, so they never produce a toast.
            ResultError.CODE_PERMISSION_DENY -> {
                return
            }
            else -> {
            }
        }
        // Cancelled requests end here silently; a null message does not match and goes on to the
        // toast check.
        if (msg?.contains("was cancelled") == true) {
            return
        }
        if (toast) ToastUtils.showShort(msg)
    }

    override fun run() {
        ApiConfigs.current().let { config ->
            Api.init(context, config.baseUrl, config.appKey, config.appSecret) { e, toast ->
                handleApiError(e, toast)
            }
        }
    }

    override fun runOnMainThread(): Boolean {
        return true
    }
}
