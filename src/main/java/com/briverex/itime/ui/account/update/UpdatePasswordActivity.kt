/*
 * Shows a Compose form of three password fields bound to state holders on the activity, plus a
 * button that calls submit. submit checks the input locally first. When the checks pass, it starts
 * a coroutine on lifecycleScope that shows the loading dialog and sends the old and new password
 * through the injected UserApi via networkRequest. The lambda handed to networkRequest toasts and
 * finishes the activity, and dismissLoading follows in the same coroutine.
 */
package com.briverex.itime.ui.account.update

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.api.service.UserApi
import com.briverex.itime.composable.AppTheme
import com.briverex.itime.composable.AppTitleBar
import com.briverex.itime.composable.ComponentButton
import com.briverex.itime.composable.FormFieldText
import com.briverex.itime.util.ext.networkRequest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/** Changes the signed-in account's password: the old one, then the new one twice. */
class UpdatePasswordActivity : BaseActivity() {

    private val userApi: UserApi by inject()
    /**
     * Kept on the activity instead of in composition; each field's change lambda writes here, and
     * reading .value during composition makes the fields recompose.
     */
    val oldPassword = mutableStateOf("")
    val password = mutableStateOf("")
    val confirmPassword = mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                // ::finish is the title bar's back action, so leaving that way sends no request.
                Scaffold(topBar = { AppTitleBar(stringResource(R.string.update_password), ::finish, Modifier.statusBarsPadding()) }) { padding ->
                    Column(Modifier.padding(padding).padding(16.dp)) {
                        FormFieldText(stringResource(R.string.old_password), oldPassword.value) { oldPassword.value = it }
                        FormFieldText(stringResource(R.string.password), password.value, stringResource(R.string.enter_password)) { password.value = it }
                        FormFieldText(stringResource(R.string.confirm_password), confirmPassword.value, stringResource(R.string.enter_confirm_password)) { confirmPassword.value = it }
                        Spacer(Modifier.height(24.dp))
                        ComponentButton(stringResource(R.string.update_password), Modifier.fillMaxWidth().height(48.dp)) { submit() }
                    }
                }
            }
        }
    }

    /**
     * The checks run in order and stop at the first match, so an empty new password is reported
     * even when the confirmation differs too.
     */
    fun submit() {
        when {
            password.value.isEmpty() -> ToastUtils.showShort(R.string.enter_password)
            // Exact string comparison: "abc" and "abc " count as different.
            password.value != confirmPassword.value -> ToastUtils.showShort(R.string.password_dont_match)
            else -> lifecycleScope.launch {
                showLoading()
                networkRequest({ userApi.updatePassword(oldPassword.value, password.value) }, {
                    ToastUtils.showShort(R.string.password_updated)
                    finish()
                })
                // Follows networkRequest in the same coroutine, so it runs once that call returns.
                dismissLoading()
            }
        }
    }
}
