/*
 * Backs a phone registration screen. The view fills the phone, captcha, password and
 * confirmPassword LiveData fields. sendCode asks the server for an SMS code on the IO dispatcher
 * and, when the server accepts, starts a 60-step countdown on the send button. submit validates
 * the inputs, calls userApi.register, saves the returned user and reports the outcome through
 * registerSuccess. loading and codeSending flag in-flight requests for the view.
 */
package com.briverex.itime.ui.account.register

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.RegexUtils
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.ClientType
import com.briverex.itime.api.service.SmsApi
import com.briverex.itime.api.service.UserApi
import com.briverex.itime.ui.account.BaseAccountViewModel
import com.briverex.itime.ui.dialog.LoadingDialogManager
import com.briverex.itime.util.RetrofitClient
import com.briverex.itime.util.ext.networkRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RegisterViewModel(application: Application) :
        BaseAccountViewModel(application), KoinComponent {

    /**
     * Inputs read only by submit, where a null value counts as empty.
     */
    val phone = MutableLiveData<String>()
    val captcha = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val confirmPassword = MutableLiveData<String>()

    /**
     * 注册请求状态
     */
    val loading = MutableLiveData<Boolean>()

    /**
     * 验证码发送状态
     */
    val codeSending = MutableLiveData<Boolean>()

    /**
     * 验证码发送按钮文字
     */
    val sendCodeText = MutableLiveData<String>(getApplication<Application>().getString(R.string.send_verify_code))

    /**
     * 验证码发送按钮是否可用
     */
    val codeEnabled = MutableLiveData<Boolean>(true)

    val userApi by inject<UserApi>()

    val smsApi by inject<SmsApi>()

    /**
     * 注册结果
     */
    val registerSuccess = MutableLiveData<Boolean>()

    /**
     * codeSending is set on the main thread before launching and cleared in finally, so it resets
     * on success, rejection and exception alike. callback(true) fires only when the HTTP call
     * succeeds and the body's code is 0. The early return skips callback(false), but finally still
     * runs.
     */
    fun sendCode(phone: String, captcha: String, uuid: String, callback: (success: Boolean) -> Unit) {
        codeSending.value = true
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    RetrofitClient.createService(com.briverex.itime.api.SmsApi::class.java)
                            .getCode(phone, captcha, uuid)
                            .execute()
                }
                if (response.isSuccessful) {
                    // A null body throws here, and the catch below turns that into
                    // callback(false).
                    val result = response.body()!!
                    if (result.code == 0) {
                        // Hands the scope, codeEnabled and 60 to countDown, which now owns the
                        // button text and enabled state.
                        sendCodeText.countDown(viewModelScope, codeEnabled, 60)
                        callback(true)
                        return@launch
                    } else {
                        ToastUtils.showShort("图片验证码错误或已过期")
                    }
                }
                callback(false)
            } catch (e: Exception) {
                e.printStackTrace()
                callback(false)
            } finally {
                codeSending.value = false
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, with one toast each. So when the request
     * is built, phone has matched the mobile pattern and the other three fields are non-empty.
     */
    fun submit() {
        if (!RegexUtils.isMobileExact(phone.value)) {
            ToastUtils.showShort(getApplication<Application>().getString(R.string.phone_error))
            return
        }
        if (captcha.value.isNullOrEmpty()) {
            ToastUtils.showShort(getApplication<Application>().getString(R.string.verify_code_error))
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
        // By this point both values are non-empty, so this compares their text only.
        if (!TextUtils.equals(password.value, confirmPassword.value)) {
            ToastUtils.showShort("两次密码不一致")
            return
        }

        LoadingDialogManager.showLoading()
        loading.value = true
        viewModelScope.launch {

            networkRequest(
                    {
                        userApi.register(
                                phone.value!!,
                                captcha.value!!,
                                password.value!!,
                                ClientType.ANDROID
                        )
                    },
                    { res ->
                        val user = res.data[0]
                        this@RegisterViewModel.saveUser(user)
                        registerSuccess.postValue(true)
                    },
                    {
                        registerSuccess.postValue(false)
                    }
            )
            // Runs in the same coroutine once networkRequest returns, undoing the two steps taken
            // before launch.
            loading.value = false
            LoadingDialogManager.dismissLoading()
        }
    }
}
