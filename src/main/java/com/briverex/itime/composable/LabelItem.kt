/*
 * Draws a flat, clickable card that shows a title line above a description line. It restyles a
 * Material 3 button to look like a plain surface row. The caller supplies both strings and the
 * click handler, and the composable keeps no state of its own.
 */
package com.briverex.itime.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LabelItem(title: String, desc: String, onClick: () -> Unit) {
    // The surface container color and zero default elevation make the button blend into the
    // background instead of showing as a raised primary button. The padding set here replaces the
    // button's default content padding.
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp
        ),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(8.dp)
    ) {
        // fillMaxWidth stretches the column across the button, so Alignment.Start keeps both lines
        // flush left rather than centred.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )

            // The explicit 16.sp fontSize takes precedence over the size that bodyMedium carries.
            Text(
                text = desc,
                fontSize = 16.sp,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

@Composable
@Preview
fun LabelItemPreview() {
    // The no-op handler lets the preview render without any navigation.
    LabelItem(title = "学习", desc = "10个", onClick = {})
}
