/*
 * Two tap wrappers: a full-width card on the theme surface colour with the medium shape and 16dp
 * inner padding, and a bare clickable box.
 */
package com.briverex.itime.composable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A full-width card row that takes taps. */
@Composable
fun ClickableSurface(onClick: () -> Unit, content: @Composable () -> Unit) {
    // Surface's onClick overload takes the tap and keeps its ripple within the card shape.
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surface) {
        Box(Modifier.padding(16.dp)) { content() }
    }
}

/** A bare tap target around its content. */
@Composable
fun Clickable(onClick: () -> Unit, content: @Composable () -> Unit) {
    // Padding follows clickable in the chain, so the 8dp margin is part of the tap area.
    Box(Modifier.clickable(onClick = onClick).padding(8.dp)) { content() }
}
