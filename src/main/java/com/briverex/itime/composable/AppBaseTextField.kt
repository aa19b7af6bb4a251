/*
 * Draws a single-line text field, 44 dp tall on the theme surface colour with small corners, with
 * optional icons at either side and a faded placeholder. The caller owns the text: BasicTextField
 * shows value and reports each edit through onValueChange. A local copy of the text is used only
 * to decide whether the placeholder appears.
 */
package com.briverex.itime.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AppBaseTextField(
    value: String,
    onValueChange: ((String) -> Unit),
    modifier: Modifier = Modifier,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    placeholder: String = "",
    textSize: TextUnit = 14.sp
) {

    // Typed text, used to decide whether the placeholder is shown
    var text by remember(value) {
        // Seeded from value again whenever the caller passes a new one; in between it follows
        // edits made through this field.
        mutableStateOf(value)
    }

    // The caller's modifier is chained here for the field and is also passed to the Row inside
    // decorationBox.
    BasicTextField(
        modifier = modifier
            .background(
                color = MaterialTheme.colorScheme.surface,
                shape = MaterialTheme.shapes.small
            )
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .height(44.dp),
        value = value,
        onValueChange = {
            text = it
            onValueChange(it)
        },
        textStyle = LocalTextStyle.current.copy(
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = textSize
        ),
        singleLine = true,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        decorationBox = { innerTextField ->
            Row(
                modifier = modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The leading icon is drawn only when one is given, before the text area.
                leadingIcon?.let {
                    it()
                }
                // weight(1f) gives the text area all the width the icons leave, which pushes the
                // trailing icon to the right edge.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The check uses the local copy, not value. For example, deleting the last
                    // character sets text to empty, so the placeholder shows again at once. With
                    // the default empty placeholder, nothing is drawn.
                    if (text.isEmpty() && placeholder.isNotEmpty()) {
                        Text(
                            text = placeholder,
                            style = LocalTextStyle.current.copy(
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
                                fontSize = textSize
                            )
                        )
                    }
                    // Drawn after the placeholder in the same TopStart box, so both begin at the
                    // top left and the cursor sits over the placeholder.
                    innerTextField()
                }
                // The trailing icon follows the weighted box, so it takes only its own width.
                trailingIcon?.let {
                    it()
                }
            }
        }
    )
}
