/*
 * Renders an SMS code input with a send button that, when the caller's `onSendCodeClick` returns
 * true, opens a dialog asking for an image captcha. The captcha bitmap and its uuid come from a
 * `CaptchaViewModel` obtained through `viewModel()`. Opening the dialog triggers a captcha
 * refresh. Confirming hands the typed text and the view model's uuid to `onCaptchaSubmit` and then
 * closes the dialog. The typed captcha text and the dialog visibility are kept in remembered local
 * state.
 */
package com.briverex.itime.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.res.stringResource
import com.blankj.utilcode.util.ToastUtils
import com.briverex.itime.R
import com.briverex.itime.viewmodel.CaptchaViewModel

/**
 * `enabled` only affects the send button. A null or empty `label` gives an empty placeholder.
 */
@Composable
fun AppSmsCodeFormField(
    value: String,
    buttonText: String,
    enabled: Boolean,
    label: String? = "",
    onValueChange: (String) -> Unit,
    onSendCodeClick: () -> Boolean,
    onCaptchaSubmit: (captcha: String, uuid: String) -> Unit,
) {
    // 验证码输入状态
    var captchaInput by remember { mutableStateOf("") }
    // Controls whether the dialog is shown and is also the key of the effect below.
    var showDialog by remember { mutableStateOf(false) }

    // 初始化 CaptchaViewModel
    val viewModel: CaptchaViewModel = viewModel()
    // Stays null until the view model's LiveData emits a bitmap, and the dialog shows a spinner in
    // its place until then.
    val captchaBitmap by viewModel.captcha.observeAsState()

    // Because the effect is keyed on `showDialog`, it restarts on every open and every close, but
    // it only refreshes when the new value is true. Closing and reopening therefore loads a fresh
    // captcha.
    LaunchedEffect(showDialog) {
        if (showDialog) {
            viewModel.refresh()
        }
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        textSubTitle(text = "验证码")
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppBaseTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f),
                placeholder = label ?: ""
            )
            Button(
                {
                    // If the callback returns false, the dialog stays closed and no captcha is
                    // requested.
                    if (onSendCodeClick()) {
                        showDialog = true
                    }
                },
                Modifier.padding(start = 8.dp),
                enabled
            ) {
                Text(buttonText)
            }
        }
    }
    // 显示验证码弹窗
    if (showDialog) {
        // Dismissing by tapping outside or pressing back only hides the dialog, the same as
        // Cancel, and calls no callback.
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = { },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("请输入图形验证码以继续")
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With no bitmap yet, a progress indicator takes the image's place while
                        // the refresh button stays usable.
                        captchaBitmap?.let { bitmap ->
                            Image(
                                bitmap = bitmap.asImageBitmap(),
                                contentDescription = "Captcha Image",
                                modifier = Modifier
                                    .width(150.dp)
                                    .height(100.dp)
                                    .padding(8.dp)
                            )
                        } ?: run { CircularProgressIndicator() }
                        Button(
                            {
                                // Requests a new captcha without clearing `captchaInput`.
                                viewModel.refresh()
                            },
                            Modifier.padding(top = 8.dp)
                        ) {
                            Text(stringResource(R.string.refresh))
                        }
                    }
                    OutlinedTextField(
                        value = captchaInput,
                        onValueChange = {
                            captchaInput = it
                        },
                        label = { },
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (captchaInput.isBlank()) {
                            // Blank or whitespace-only input shows a toast instead of submitting.
                            ToastUtils.showLong("请输入验证码")
                            // Leaves only this click handler, so the dialog stays open and
                            // `onCaptchaSubmit` is not called.
                            return@TextButton
                        }
                        // 提交验证码
                        onCaptchaSubmit(captchaInput, viewModel.uuid!!)
                        // 收起弹窗
                        showDialog = false
                    }
                ) {
                    // The OK and Cancel labels come from the platform's own string resources, not
                    // from the app's.
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {

                TextButton(
                    onClick = {
                        showDialog = false
                    }
                ) { Text(stringResource(android.R.string.cancel)) }
            }
        )
    }
}
