/*
 * Supplies the title, message and confirm button of the post-registration dialog as composable
 * lambdas from its single enum constant. The button finishes whichever activity ActivityUtils
 * reports as topmost, and does nothing when there is none.
 */
package com.briverex.itime.ui.account.register

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.blankj.utilcode.util.ActivityUtils
import com.briverex.itime.R

/** The texts of the dialog shown after registering; its button closes the sign-in screen. */
enum class RegisterDialogTexts {
    DEFAULT;

    /**
     * Each call returns a new lambda; resources are resolved only when the dialog composes it.
     */
    fun confirmButton(): @Composable () -> Unit = {
        TextButton(onClick = { ActivityUtils.getTopActivity()?.finish() }) { Text(stringResource(android.R.string.ok)) }
    }

    fun title(): @Composable () -> Unit = { Text(stringResource(R.string.register_success)) }

    fun text(): @Composable () -> Unit = { Text(stringResource(R.string.register_success_message)) }
}
