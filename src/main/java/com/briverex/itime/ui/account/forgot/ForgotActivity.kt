/*
 * Binds the forgot-password layout to ForgotViewModel and sends the send-code and submit taps to
 * it, while the back tap finishes the activity. The form state lives in the view model, which
 * survives configuration changes.
 */
package com.briverex.itime.ui.account.forgot

import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.databinding.ActivityForgotBinding

/** Resets a forgotten password with an SMS code; ResetPasswordCallback closes it on success. */
class ForgotActivity : BaseActivity() {
    private val viewModel: ForgotViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityForgotBinding = DataBindingUtil.setContentView(this, R.layout.activity_forgot)
        // Setting the lifecycle owner lets the layout's LiveData bindings update the views.
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        binding.confirmPasswordInput.editText.setHint(R.string.enter_confirm_password)
        binding.codeInput.tvSendCode.setOnClickListener { viewModel.requestVerifyCode() }
        binding.submitText.setOnClickListener { viewModel.resetPassword() }
        binding.backImage.setOnClickListener { finish() }
    }
}
