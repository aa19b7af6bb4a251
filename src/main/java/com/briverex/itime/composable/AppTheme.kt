/*
 * Shared Compose building blocks: a Material 3 theme that picks the default dark or light colour
 * scheme from the system setting, a title row with a back control, and a filled button with a text
 * label.
 */
package com.briverex.itime.composable

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The app's Material 3 theme for Compose screens, light or dark as the system is. */
@Composable
fun AppTheme(content: @Composable () -> Unit) =
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(), content = content)

/** A screen's title row with a back button that calls [onClose]. */
@Composable
fun AppTitleBar(title: String, onClose: () -> Unit, modifier: Modifier = Modifier) {
    // Full-width row with 8dp padding and its children centred vertically.
    Row(modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The back arrow is a text glyph in a text button; tapping it runs onClose.
        TextButton(onClick = onClose) { Text("←") }
        textTitle(title)
    }
}

/**
 * The modifier goes to the button, and taps call onClick.
 */
@Composable
fun ComponentButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) =
    Button(onClick = onClick, modifier = modifier) { Text(text) }

