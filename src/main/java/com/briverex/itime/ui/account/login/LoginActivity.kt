/*
 * Hosts four Compose forms in one activity and switches between them through the page state. Each
 * form is backed by its own view model, scoped to the activity. Back from any form returns to
 * password login, and back from password login closes the activity. The screen also closes when
 * either login view model posts true to loginSuccess, or when a loginSuccess BindEvent arrives.
 * The register and reset view models are not observed here.
 */
package com.briverex.itime.ui.account.login

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.briverex.itime.MyApplication
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.composable.AppTheme
import com.briverex.itime.composable.AppTitleBar
import com.briverex.itime.composable.ComponentButton
import com.briverex.itime.composable.FormFieldText
import com.briverex.itime.ui.account.forgot.ForgotViewModel
import com.briverex.itime.ui.account.register.RegisterScreen
import com.briverex.itime.ui.account.register.RegisterViewModel
import event.BindEvent

/** Sign in with phone and password, or with an SMS code, or register; closes once signed in. */
class LoginActivity : BaseActivity() {

    /**
     * All four view models are created lazily on first access and are kept across configuration
     * changes.
     */
    val loginViewModel: LoginViewModel by viewModels()
    val codeLoginViewModel: CodeLoginViewModel by viewModels()
    val registerViewModel: RegisterViewModel by viewModels()
    val forgotViewModel: ForgotViewModel by viewModels()

    /** 0 password login, 1 SMS-code login, 2 register, 3 reset the password. */
    val page = mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only true closes the screen; a false value posted later is ignored.
        loginViewModel.loginSuccess.observe(this) { if (it) finish() }
        codeLoginViewModel.loginSuccess.observe(this) { if (it) finish() }
        setContent {
            // The lambda reads page.intValue when it is invoked, so the same back action fits
            // whichever form is showing.
            val back = { if (page.intValue == 0) finish() else page.intValue = 0 }
            // Writing page.intValue recomposes this content and swaps the whole form; any value
            // outside 1..3 shows password login.
            when (page.intValue) {
                1 -> CodeLoginScreen(codeLoginViewModel, back)
                2 -> RegisterScreen(registerViewModel, back)
                3 -> ForgotScreen(forgotViewModel, back)
                else -> PasswordLoginScreen(loginViewModel, back)
            }
        }
    }

    /** A sign-in by other means (WeChat answers through WXEntryActivity) closes the screen too. */
    override fun onEvent(bindEvent: BindEvent) {
        super.onEvent(bindEvent)
        // super handles every event first; only the loginSuccess type closes the screen.
        if (bindEvent.type == BindEvent.BindEventType.loginSuccess()) finish()
    }

    @Composable
    private fun PasswordLoginScreen(vm: LoginViewModel, onClose: () -> Unit) = AppTheme {
        // observeAsState yields an empty string until the LiveData holds a value.
        val phone by vm.phone.observeAsState("")
        val password by vm.password.observeAsState("")
        Scaffold(topBar = { AppTitleBar(stringResource(R.string.login), onClose, Modifier.statusBarsPadding()) }) { padding ->
            Column(Modifier.padding(padding).padding(16.dp)) {
                FormFieldText(stringResource(R.string.phone), phone, stringResource(R.string.enter_phone)) { vm.phone.value = it }
                Spacer(Modifier.height(8.dp))
                FormFieldText(stringResource(R.string.password), password, stringResource(R.string.enter_password)) { vm.password.value = it }
                Spacer(Modifier.height(24.dp))
                // The button only calls login(); closing is left to the loginSuccess observer set
                // up in onCreate.
                ComponentButton(stringResource(R.string.login), Modifier.fillMaxWidth().height(48.dp)) { vm.login() }
                // These buttons only change page. The view models keep their LiveData, so
                // returning to a form shows what was typed before.
                TextButton(onClick = { page.intValue = 1 }) { Text(stringResource(R.string.login_by_sms)) }
                TextButton(onClick = { page.intValue = 2 }) { Text(stringResource(R.string.register_account)) }
                TextButton(onClick = { page.intValue = 3 }) { Text(stringResource(R.string.forget_password)) }
                // Starts the WeChat request through the application object, passing this activity.
                TextButton(onClick = { MyApplication.instance.sendRequest(this@LoginActivity) }) { Text(stringResource(R.string.login_by_wechat)) }
            }
        }
    }

    /** Reset the password with an SMS code; ResetPasswordCallback closes the screen after success. */
    @Composable
    private fun ForgotScreen(vm: ForgotViewModel, onClose: () -> Unit) = AppTheme {
        val phone by vm.phone.observeAsState("")
        val code by vm.verifyCode.observeAsState("")
        val password by vm.password.observeAsState("")
        val confirm by vm.confirmPassword.observeAsState("")
        val sendText by vm.sendCodeText.observeAsState("")
        // Defaults to true, so the send button can be used before the view model posts a value.
        val sendEnabled by vm.sendCodeEnabled.observeAsState(true)
        Scaffold(topBar = { AppTitleBar(stringResource(R.string.forget_password), onClose, Modifier.statusBarsPadding()) }) { padding ->
            Column(Modifier.padding(padding).padding(16.dp)) {
                FormFieldText(stringResource(R.string.phone), phone, stringResource(R.string.enter_phone)) { vm.phone.value = it }
                Row {
                    // The code field takes the width left beside the send button.
                    Column(Modifier.weight(1f)) {
                        FormFieldText(stringResource(R.string.enter_verify_code), code) { vm.verifyCode.value = it }
                    }
                    // The button is disabled whenever sendCodeEnabled is false, and its label
                    // stays empty until sendCodeText is posted.
                    Button(onClick = { vm.requestVerifyCode() }, enabled = sendEnabled) { Text(sendText) }
                }
                FormFieldText(stringResource(R.string.password), password, stringResource(R.string.enter_password)) { vm.password.value = it }
                FormFieldText(stringResource(R.string.confirm_password), confirm, stringResource(R.string.enter_confirm_password)) { vm.confirmPassword.value = it }
                Spacer(Modifier.height(24.dp))
                // This composable validates nothing; the button only calls resetPassword().
                ComponentButton(stringResource(R.string.reset_password), Modifier.fillMaxWidth().height(48.dp)) { vm.resetPassword() }
            }
        }
    }
}
