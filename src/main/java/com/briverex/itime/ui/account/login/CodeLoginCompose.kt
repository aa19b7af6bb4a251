/*
 * Builds an SMS-code login screen whose phone and code fields write straight into the view model's
 * LiveData and show the observed values back as Compose state. Sending a code checks the phone
 * number twice: once in the button click, which tells the field whether to go on, and again when
 * the captcha is submitted. A valid submit raises a local flag that shows a blocking progress
 * dialog while vm.sendCode runs, and the completion lambda passed to sendCode clears it. The login
 * button only clears focus and calls vm.loginBySms.
 */
package com.briverex.itime.ui.account.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.RegexUtils
import com.briverex.itime.R
import com.briverex.itime.composable.AppSmsCodeFormField
import com.briverex.itime.composable.AppTheme
import com.briverex.itime.composable.AppTitleBar
import com.briverex.itime.composable.ComponentButton
import com.briverex.itime.composable.FormFieldText

/**
 * Draws the whole screen from vm's LiveData; onClose is handed only to the title bar, so what
 * closing does is up to the caller.
 */
@Composable
fun CodeLoginScreen(
    vm: CodeLoginViewModel,
    onClose: () -> Unit
) {
    // Each LiveData becomes Compose state, so a write from the fields below or from the view model
    // recomposes the screen; the initial values are used until the LiveData delivers its first
    // value.
    val phone by vm.phone.observeAsState(initial = "")
    val code by vm.verifyCode.observeAsState(initial = "")
    val sendCodeEnabled by vm.sendCodeEnabled.observeAsState(initial = true)
    // The button label falls back to the send_verify_code string until sendCodeText emits, so a
    // fresh screen shows that text before the view model sets any countdown text.
    val sendCodeText by vm.sendCodeText.observeAsState(initial = stringResource(id = R.string.send_verify_code))
    val focusManager = LocalFocusManager.current
    // A remembered local flag rather than view model state: it survives recomposition, but it
    // resets to false if the composition is recreated, for example on a configuration change.
    val showAnimDialog = remember {
        mutableStateOf(false)
    }

    AppTheme {
        Scaffold(
            topBar = {
                AppTitleBar(
                    title = stringResource(id = R.string.login),
                    onClose = onClose,
                    modifier = Modifier.statusBarsPadding()
                )
            }
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(16.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Spacer(modifier = Modifier.height(8.dp))
                // Each keystroke is written into vm.phone and then read back through the observed
                // phone state, so the view model holds the only copy of the text.
                FormFieldText(
                    title = stringResource(id = R.string.phone),
                    value = phone,
                    placeholder = stringResource(id = R.string.enter_phone),
                    onValueChange = {
                        vm.phone.value = it
                    }
                )

                Spacer(modifier = Modifier.height(12.dp))
                // onSendCodeClick returns the phone check's result to the field. onCaptchaSubmit runs
                // the same check again on its own.
                AppSmsCodeFormField(
                    value = code,
                    buttonText = sendCodeText,
                    enabled = sendCodeEnabled,
                    label = stringResource(id = R.string.enter_verify_code),
                    onValueChange = {
                        vm.verifyCode.value = it
                    },
                    onSendCodeClick = {
                        val valid = RegexUtils.isMobileExact(phone)
                        if (!valid) {
                            ToastUtils.showShort(Utils.getApp().getString(R.string.phone_error))
                        }
                        return@AppSmsCodeFormField valid
                    },
                    onCaptchaSubmit = { captchaCode, uuid ->
                        val valid = RegexUtils.isMobileExact(phone)
                        if (!valid) {
                            ToastUtils.showShort(Utils.getApp().getString(R.string.phone_error))
                            // Stop before the flag is set and before sendCode runs, so an
                            // invalid phone never shows the dialog or sends a request.
                            return@AppSmsCodeFormField
                        }

                        showAnimDialog.value = true

                        vm.sendCode(
                            phone,
                            captchaCode,
                            uuid
                        ) {
                            // This callback is the only place the flag returns to false. If
                            // sendCode never calls it, the progress dialog stays up.
                            showAnimDialog.value = false
                        }
                    }
                )

                if (showAnimDialog.value) {
                    // onDismissRequest does nothing, so back presses and outside taps cannot close
                    // this dialog. Only the sendCode callback clears the flag and hides it.
                    AlertDialog(
                        onDismissRequest = {},
                        confirmButton = {},
                        title = {},
                        text = {
                            CircularProgressIndicator()
                        }
                    )
                }

                // Inside a Column arranged from the top, this weighted spacer takes all leftover
                // height, which pushes the login button to the bottom with 24.dp below it.
                Spacer(modifier = Modifier.weight(1f))
                // clearFocus runs before loginBySms, so the text fields lose focus before login
                // starts. Unlike the send-code path, this button runs no phone or code check of
                // its own.
                ComponentButton(
                    text = stringResource(id = (R.string.login)),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    onClick = {
                        focusManager.clearFocus()
                        vm.loginBySms()
                    }
                )
                Spacer(modifier = Modifier.height(24.dp))

            }
        }
    }

}
