/*
 * Backs SMS login with two ways to request a code. requestVerifyCode goes through UserApi and
 * shows a loading dialog, and sendCode calls SmsApi through Retrofit with an image captcha and
 * uuid. Both start the same 60-step countdown on sendCodeText and sendCodeEnabled when they
 * succeed. loginBySms then sends the phone and code to UserApi with the base class's
 * loginCallback.
 */
package com.briverex.itime.ui.account.login

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.RegexUtils
import com.briverex.itime.R
import com.briverex.itime.api.Api
import com.briverex.itime.api.SmsApi
import com.briverex.itime.api.UserApi
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.ui.account.BaseAccountViewModel
import com.briverex.itime.ui.account.register.countDown
import com.briverex.itime.ui.dialog.LoadingDialogManager
import com.briverex.itime.util.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CodeLoginViewModel(application: Application) : BaseAccountViewModel(application) {

    val phone = MutableLiveData<String>()
    val verifyCode = MutableLiveData<String>()

    val sendCodeText = MutableLiveData(getApplication<Application>().getString(R.string.send_verify_code))
    val sendCodeEnabled = MutableLiveData(true)

    val captchaState = MutableLiveData(0)

    /**
     * True only while a sendCode request is running; the finally block resets it on every path.
     */
    val sending = MutableLiveData(false)

    /**
     * The loading dialog is shown only after the phone passes RegexUtils.isMobileExact, and both callbacks dismiss
     * it.
     */
    fun requestVerifyCode() {
        if (RegexUtils.isMobileExact(phone.value)) {
            LoadingDialogManager.showLoading()
            UserApi()
                .getVerifyCode(
                    getApplication(),
                    phone.value,
                    object : Api.ResultsCallback<Any> {
                        override fun onFailure(e: ResultError?) {
                            LoadingDialogManager.dismissLoading()
                        }
                        override fun onSuccess(result: List<Any>?) {
                            ToastUtils.showShort(R.string.captcha_send)
                            sendCodeText.countDown(viewModelScope, sendCodeEnabled, 60)
                            LoadingDialogManager.dismissLoading()
                        }
                    }
                )
        } else {
            ToastUtils.showShort(getApplication<Application>().getString(R.string.phone_error))
        }
    }

    /**
     * The phone parameter shadows the phone field, so the request uses the argument passed in, not
     * the form value.
     */
    fun sendCode(phone: String, captcha: String, uuid: String, callback: (Boolean) -> Unit) {
        sending.value = true
        viewModelScope.launch {
            try {
                // execute() blocks, so it runs on the IO dispatcher. The code after it resumes in
                // viewModelScope on the main thread, which lets it set LiveData with value.
                val response = withContext(Dispatchers.IO) {
                    RetrofitClient.createService(SmsApi::class.java)
                        .getCode(phone, captcha, uuid)
                        .execute()
                }
                if (response.isSuccessful) {
                    // If the body is null, !! throws here; the catch turns that into
                    // callback(false).
                    val body = response.body()!!
                    // A body code of 0 counts as success. Any other code shows the captcha toast
                    // and falls through to callback(false).
                    if (body.code == 0) {
                        sendCodeText.countDown(viewModelScope, sendCodeEnabled, 60)
                        callback(true)
                        // Returning skips the callback(false) below, but the finally block still
                        // clears sending.
                        return@launch
                    } else {
                        ToastUtils.showShort("图片验证码错误或已过期")
                    }
                }
                // An unsuccessful HTTP response reaches this line without any toast.
                callback(false)
            } catch (e: Exception) {
                e.printStackTrace()
                callback(false)
            } finally {
                sending.value = false
            }
        }
    }

    /**
     * Only emptiness of the phone is checked here, not RegexUtils.isMobileExact. verifyCode is passed even if empty.
     */
    fun loginBySms() {
        if (phone.value.isNullOrEmpty()) {
            ToastUtils.showShort(getApplication<Application>().getString(R.string.phone_error))
            return
        }
        // Nothing in this class dismisses this dialog after smsLogin.
        LoadingDialogManager.showLoading()
        UserApi().smsLogin(getApplication(), phone.value, verifyCode.value, loginCallback())
    }
}
