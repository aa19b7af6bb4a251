/*
 * Builds a Material 3 alert dialog with a title, a message and two text buttons, whose labels
 * default to the platform's OK and Cancel strings.
 */
package com.briverex.itime.composable

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The default labels are read with stringResource during composition, so they follow the device
 * language unless callers pass their own text.
 */
@Composable
fun DefaultAlertDialog(
    title:String,
    message:String,
    onDismissRequest: () -> Unit,
    confirmButtonText: String = stringResource(id = android.R.string.ok),
    onConfirmClick: () -> Unit,
    dismissButtonText: String = stringResource(id = android.R.string.cancel),
    onDismissClick: () -> Unit,
) {
    // Tapping outside the dialog or pressing back calls onDismissRequest rather than
    // onDismissClick, so callers may need to handle both.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onConfirmClick) {
                Text(text = confirmButtonText)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismissClick, colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.5F),
                )
            ) {
                // This button uses the primary color at half opacity, so it looks weaker than the
                // confirm button.
                Text(text = dismissButtonText)
            }
        },
        title = {
            textTitle(title)
        },
        text = {
            textContent(message)
        }
    )
}
