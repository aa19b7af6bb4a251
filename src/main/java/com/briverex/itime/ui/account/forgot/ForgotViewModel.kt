/*
 * Backs the forgot-password screen with phone, code and password fields. requestVerifyCode asks
 * UserApi for an SMS code and, on success, starts a 60-step countdown on the send button state.
 * resetPassword checks the form locally and passes the request to UserApi, with
 * ResetPasswordCallback handling the reply. Both calls read the current LiveData values at the
 * moment they run.
 */
package com.briverex.itime.ui.account.forgot

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.RegexUtils
import com.briverex.itime.R
import com.briverex.itime.api.Api
import com.briverex.itime.api.UserApi
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.ui.account.BaseAccountViewModel
import com.briverex.itime.ui.account.register.countDown

class ForgotViewModel(application: Application) : BaseAccountViewModel(application) {

    val phone = MutableLiveData<String>()
    val verifyCode = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val confirmPassword = MutableLiveData<String>()

    /**
     * These two fields are the shared button state that countDown drives after a code is sent.
     */
    val sendCodeText = MutableLiveData(getApplication<Application>().getString(R.string.send_verify_code))
    val sendCodeEnabled = MutableLiveData(true)


    /**
     * The request is sent only when RegexUtils.isMobileExact accepts the phone value; otherwise only the phone error
     * toast is shown.
     */
    fun requestVerifyCode() {
        if (RegexUtils.isMobileExact(phone.value)) {
            UserApi()
                .getVerifyCode(
                    getApplication(),
                    phone.value,
                    object : Api.ResultsCallback<Any> {
                        // A failure shows nothing and starts no countdown, so the button text and
                        // enabled flag stay as they were.
                        override fun onFailure(e: ResultError?) {}
                        override fun onSuccess(result: List<Any>?) {
                            ToastUtils.showShort(R.string.captcha_send)
                            sendCodeText.countDown(viewModelScope, sendCodeEnabled, 60)
                        }
                    }
                )
        } else {
            ToastUtils.showShort(getApplication<Application>().getString(R.string.phone_error))
        }
    }

    /**
     * The checks run in order: phone format, code, password, confirmation, then match. The first
     * one that fails shows its toast and returns, so at most one message appears per call.
     */
    fun resetPassword() {
        if (!RegexUtils.isMobileExact(phone.value)) {
            ToastUtils.showShort(getString(R.string.phone_error))
            return
        }
        if (verifyCode.value.isNullOrEmpty()) {
            ToastUtils.showShort(getString(R.string.verify_code_error))
            return
        }
        if (password.value.isNullOrEmpty()) {
            ToastUtils.showShort("请输入密码")
            return
        }

        if (confirmPassword.value.isNullOrEmpty()) {
            ToastUtils.showShort("请确认密码")
            return
        }

        // Null and empty values were already rejected above, so this compares two non-empty
        // strings; for example "abc" and "abd" fail here.
        if(!TextUtils.equals(password.value, confirmPassword.value)) {
            ToastUtils.showShort("两次密码不一致")
            return
        }

        // From here on, ResetPasswordCallback handles the outcome; a success closes the top
        // activity.
        UserApi().resetPassword(getApplication(), phone.value, password.value, verifyCode.value, ResetPasswordCallback())
    }
}
