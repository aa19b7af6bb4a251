/*
 * Supplies text content for dialog buttons as RowScope lambdas, so they fit button content slots
 * directly.
 */
package com.briverex.itime.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object LabelEditComposables {

    /**
     * Uses the platform's own OK and Cancel strings, which follow the device locale.
     */
    val okButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = android.R.string.ok))
    }
    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = android.R.string.cancel))
    }
}
