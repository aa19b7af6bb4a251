/*
 * Two ready-made composable icon slots: a 32dp close icon tinted with the theme's primary color
 * and a check icon tinted with onPrimary. Each is stored as a value, so screens reuse the same
 * lambda instance wherever an icon slot is expected.
 */
package com.briverex.itime.activity

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.briverex.itime.R

internal object BirthdayImportComposables {

    val closeIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_close_white_24dp),
            contentDescription = "",
            modifier = Modifier.size(32.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    val checkIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_check_white_24dp),
            contentDescription = "",
            tint = MaterialTheme.colorScheme.onPrimary
        )
    }

}
