/*
 * Builds the account registration screen in Compose, with every field backed by LiveData on
 * RegisterViewModel. Each input is observed as Compose state and each edit is written straight
 * back into the same LiveData, so the view model always holds the current text. The screen checks
 * only the phone number format itself, before any SMS code work. Code sending, registration and
 * loading are delegated to the view model, whose state in turn drives the button label and the
 * success dialog.
 */
package com.briverex.itime.ui.account.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils

import com.briverex.itime.R
import com.briverex.itime.composable.AppSmsCodeFormField
import com.briverex.itime.composable.AppTheme
import com.briverex.itime.composable.AppTitleBar
import com.briverex.itime.composable.ComponentButton
import com.briverex.itime.composable.FormFieldText

@Composable
fun RegisterScreen(
    viewModel: RegisterViewModel,
    onClose: () -> Unit
) {
    // The defaults passed to observeAsState apply until the LiveData has a value, so a new screen
    // renders empty fields rather than nulls.
    val phone by viewModel.phone.observeAsState("")
    val password by viewModel.password.observeAsState("")
    val confirm by viewModel.confirmPassword.observeAsState("")
    val verifyCode by viewModel.captcha.observeAsState("")
    val loading by viewModel.loading.observeAsState(false)
    // Follows the view model, so the dialog shows once the registration succeeded.
    val showRegisterSuccess by viewModel.registerSuccess.observeAsState(false)

    AppTheme {
        Scaffold(
            topBar = {
                AppTitleBar(
                    title = stringResource(id = R.string.register_account),
                    onClose = onClose,
                    modifier = Modifier.statusBarsPadding()
                )
            }
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                FormFieldText(
                    title = stringResource(id = R.string.phone),
                    value = phone,
                    placeholder = stringResource(id = R.string.enter_phone),
                ) {
                    // Writes to the view model's phone value on the main thread, which LiveData's
                    // value setter requires. The change then flows back through the phone state on
                    // recomposition.
                    viewModel.phone.value = it
                }
                Spacer(modifier = Modifier.height(8.dp))
                FormFieldText(
                    title = stringResource(id = R.string.password),
                    value = password,
                    placeholder = stringResource(id = R.string.enter_password),
                ) {
                    viewModel.password.value = it
                }
                Spacer(modifier = Modifier.height(8.dp))
                FormFieldText(
                    title = stringResource(id = R.string.confirm_password),
                    value = confirm,
                    placeholder = stringResource(id = R.string.confirm_password),
                ) {
                    // No comparison with the password happens here. The confirmation text is only
                    // stored for the view model to use.
                    viewModel.confirmPassword.value = it
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Until the view model posts values, the code button starts enabled with an empty
                // label.
                val codeEnable by viewModel.codeEnabled.observeAsState(true)
                val text by viewModel.sendCodeText.observeAsState("")
                AppSmsCodeFormField(
                    value = verifyCode,
                    buttonText = text,
                    enabled = codeEnable,
                    label = stringResource(id = R.string.enter_verify_code),
                    onValueChange = {
                        viewModel.captcha.value = it
                    },
                    onSendCodeClick = {
                        if (!RegexUtils.isMobileExact(phone)) {
                            // The lambda yields false after showing the error toast and true
                            // otherwise. For example, an empty phone fails isMobileExact, so the
                            // toast appears and false is returned. The string comes from the
                            // application context via Utils.getApp().
                            ToastUtils.showShort(Utils.getApp().getString(R.string.phone_error))
                            false
                        } else true
                    },
                    onCaptchaSubmit = { code, key ->
                        if (!RegexUtils.isMobileExact(phone)) {
                            ToastUtils.showShort(Utils.getApp().getString(R.string.phone_error))
                        } else {
                            // The phone is checked again because it may have changed after the
                            // send click. The empty trailing lambda means nothing on this screen
                            // reacts when sendCode finishes.
                            viewModel.sendCode(phone, code, key) {}
                        }
                    }
                )
                Spacer(modifier = Modifier.height(32.dp))
                // Loading changes only the label. The click still calls submit().
                val registerText = if (loading) {
                    "Loading..."
                } else {
                    // Only the idle label comes from resources. The loading label is a fixed
                    // literal.
                    stringResource(id = R.string.register_account)
                }
                ComponentButton(
                    text = registerText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    onClick = {
                        viewModel.submit()
                    }
                )

                // The dismiss request is ignored, so the dialog stays up for as long as
                // registerSuccess stays true. Its title, text and confirm button all come from
                // RegisterDialogTexts.DEFAULT.
                if (showRegisterSuccess) {
                    AlertDialog(
                        onDismissRequest = {},
                        confirmButton = RegisterDialogTexts.DEFAULT.confirmButton(),
                        title = RegisterDialogTexts.DEFAULT.title(),
                        text = RegisterDialogTexts.DEFAULT.text()
                    )
                }
            }
        }
    }
}
