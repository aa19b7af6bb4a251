/*
 * Lets a user attach a phone number to their account by requesting an SMS verification code and
 * then submitting it. The submitEnabled flag comes from the current user and decides whether the
 * form also asks for a password. When it is true, binding calls userApi.firstBind with phone, code
 * and password; otherwise smsApi.bindPhone sends only phone and code. Both paths check the input
 * locally before any network call, then post a BindEvent and close the screen on success.
 */
package com.briverex.itime.ui.account.bind

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.RegexUtils
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.api.service.SmsApi
import com.briverex.itime.api.service.UserApi
import com.briverex.itime.databinding.ActivityBindPhoneBinding
import com.briverex.itime.util.ext.networkRequest
import account.AccountManager
import event.BindEvent
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import kotlinx.coroutines.launch

class BindPhoneActivity : BaseActivity() {
    lateinit var mBinding: ActivityBindPhoneBinding
    val viewModel: BindPhoneViewModel by viewModels()
    private val smsApi: SmsApi by inject()
    private val userApi: UserApi by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_bind_phone)
        mBinding.lifecycleOwner = this
        // A missing user is treated as one who still has to set a password
        viewModel.submitEnabled.postValue(AccountManager.currentUser()?.needSetPassword ?: true)
        mBinding.setViewModel(viewModel)
        findViewById<View>(R.id.btn_code)!!.setOnClickListener { view: View -> onSendCodeClick(view) }
        mBinding.btnBind.setOnClickListener { view: View -> onBindClick(view) }
    }

    private fun onSendCodeClick(view: View) {
        // A null phone fails this format check as well, so the later phone.value!! is reached only
        // with a number that passed.
        if (!RegexUtils.isMobileExact(viewModel.phone.value)) {
            ToastUtils.showShort(getString(R.string.phone_error))
            return
        }
        lifecycleScope.launch {
            networkRequest({
                smsApi.getVerifyCode(viewModel.phone.value!!)
            }, {
                ToastUtils.showShort(getString(R.string.captcha_send))
                // The countdown starts only after the code request succeeds; on failure the error
                // message is shown instead.
                viewModel.startCountdown()
            }, {
                ToastUtils.showShort(it.message)
            })
        }
    }

    /**
     * 绑定
     */
    private fun onBindClick(view: View) {
        if (!RegexUtils.isMobileExact(viewModel.phone.value)) {
            ToastUtils.showShort(getString(R.string.phone_error))
            return
        }

        if (viewModel.verifyCode.value.isNullOrEmpty()) {
            ToastUtils.showShort(getString(R.string.verify_code_error))
            return
        }
        // The password fields are checked only under the same flag that later chooses firstBind,
        // so password.value!! is not reached unless both password fields were filled and matched.
        if (viewModel.submitEnabled.value == true) {
            if (viewModel.password.value.isNullOrEmpty()) {
                ToastUtils.showShort(R.string.enter_password)
                return
            }
            if (viewModel.confirmPassword.value.isNullOrEmpty()) {
                ToastUtils.showShort(R.string.enter_confirm_password)
                return
            }
            if (!TextUtils.equals(viewModel.password.value, viewModel.confirmPassword.value)) {
                ToastUtils.showShort(application.getString(R.string.password_dont_match))
                return
            }
        }
        showLoading()
        // The block waits until the activity is resumed before it runs, so the request does not
        // start while the screen is in the background.
        lifecycleScope.launchWhenResumed {
            if (viewModel.submitEnabled.value == true) {
                networkRequest({
                    userApi.firstBind(viewModel.phone.value!!, viewModel.verifyCode.value!!, viewModel.password.value!!)
                }, {
                    // Listeners are notified before finish(), so they learn of the new binding
                    // even though this screen is closing.
                    EventBus.getDefault().post(BindEvent(BindEvent.bindSuccessType()))
                    finish()
                })
            } else {
                networkRequest({
                    smsApi.bindPhone(viewModel.phone.value!!, viewModel.verifyCode.value!!)
                }, {
                    EventBus.getDefault().post(BindEvent(BindEvent.bindSuccessType()))
                    finish()
                })
            }
            // Reached after the chosen networkRequest call returns, so the loading indicator shown
            // before launch is hidden on either branch.
            dismissLoading()
        }
    }
}
