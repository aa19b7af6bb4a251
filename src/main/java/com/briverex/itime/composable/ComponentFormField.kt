/*
 * Builds labelled form rows for Compose screens: each public field stacks a title from
 * textSubTitle over an input, 8dp apart in a Column. FormFieldSelector pairs the title with
 * BaseFieldSelector, a flat button showing a value and a chevron that reports taps through
 * onClick. FormFieldText pairs it with the private BaseTextField, a single-line BasicTextField
 * that draws its own placeholder. Neither field stores the form's data: the caller passes the
 * current value in, receives changes or clicks through callbacks and passes the new value back.
 */
package com.briverex.itime.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briverex.itime.R

@Composable
fun BaseFieldSelector(value: String, onClick: () -> Unit) {
    // One onSurface colour serves both the label and the chevron tint, so they change with the
    // theme together.
    val textColor = MaterialTheme.colorScheme.onSurface
    // The surface container colour and 0dp elevation make the button read as a flat field, and its
    // 44dp height matches BaseTextField.
    Button(
        onClick = onClick,
        modifier = Modifier.height(44.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = ButtonDefaults.elevatedButtonElevation(0.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the text all width left after the fixed 24dp chevron, which pushes
            // the icon to the right end.
            Text(text = value, color = textColor, modifier = Modifier.weight(1f))
            Image(
                painter = painterResource(id = R.drawable.ic_chevron_right),
                contentDescription = "",
                colorFilter = ColorFilter.tint(textColor),
                modifier = Modifier.size(24.dp)
            )
        }
    }
}


@Composable
private fun BaseTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: @Composable (() -> Unit?)? = null,
    trailingIcon: @Composable (() -> Unit?)? = null,
    placeholder: String = "",
    fontSize: TextUnit = 14.sp
) {

    // Tracks the typed text so the placeholder hides once input starts; a new value from the
    // caller starts it again from that value.
    var textValue by remember(value) { mutableStateOf(value) }
    // The field shows the caller's value, not textValue, so typed characters appear only once the
    // caller passes them back as a new value.
    BasicTextField(
        value = value,
        onValueChange = {
            textValue = it
            onValueChange(it)
        },
        modifier = modifier
            .background(
                color = MaterialTheme.colorScheme.surface,
                shape = MaterialTheme.shapes.small
            )
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .height(44.dp),
        textStyle = LocalTextStyle.current.copy(
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = fontSize
        ),
        singleLine = true,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
    ) {
        Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
            leadingIcon?.invoke()
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // The placeholder is drawn under the inner text field in the same Box. With
                // placeholder "test" and no text yet, it shows at 30% opacity. It never shows when
                // placeholder is empty.
                if (textValue.isEmpty() && placeholder.isNotEmpty()) {
                    Text(
                        text = placeholder, style = LocalTextStyle.current.copy(
                            color = MaterialTheme.colorScheme.onSurface.copy(
                                alpha = 0.3f
                            ),
                            fontSize = fontSize
                        )
                    )
                }
                // it is the inner text field supplied by BasicTextField, and it must be called
                // here for the typed text and cursor to be drawn.
                it()
            }
            trailingIcon?.invoke()
        }
    }
}

@Composable
fun FormFieldSelector(
    title: String,
    value: String,
    hint: String = "",
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        textSubTitle(text = title)
        // An empty value falls back to the hint, so FormFieldSelector("t", "", "pick") shows
        // "pick", while "sdf" is shown as is.
        BaseFieldSelector(value.ifEmpty { hint }, onClick)
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun FormFieldSelectorPreview() {
    // The previews render one field each with sample strings on an opaque white background.
    FormFieldSelector("标题", "sdf", "test", onClick = {})
}

@Composable
fun FormFieldText(
    title: String,
    value: String,
    placeholder: String = "",
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        textSubTitle(text = title)
        // Only the placeholder is forwarded, so BaseTextField keeps its defaults of no icons and
        // 14sp text.
        BaseTextField(value, onValueChange, placeholder = placeholder)
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun FormFieldTextPreview() {
    FormFieldText("标题", "sdf", "test", onValueChange = {})
}
