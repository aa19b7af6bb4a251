/*
 * Wraps a Material 3 text button around a plain text label; the modifier goes to the button and
 * taps call onClick.
 */
package com.briverex.itime.composable

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ComponentTextButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) =
    TextButton(onClick = onClick, modifier = modifier) { Text(text) }
