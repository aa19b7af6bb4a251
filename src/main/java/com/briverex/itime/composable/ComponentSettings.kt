/*
 * Builds the settings-screen rows, each a Row with a round tinted icon, a title and a trailing
 * value, using 12dp vertical padding and 8dp gaps. The color and text rows wrap that Row in a
 * TextButton so a tap anywhere on the row calls onClick. The slider row is not clickable and sends
 * drag values to onValueChanged instead. No row keeps state of its own: the caller passes the
 * current value and must pass the updated value back for the display to change.
 */
package com.briverex.itime.composable

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.briverex.itime.R

@Composable
fun settingsColor(title: String, @DrawableRes imgId: Int, value: Color, onClick: () -> Unit) {
    // Zero contentPadding removes the button's default inner padding, so the Row's own 12dp
    // vertical padding alone sets the row height.
    TextButton(onClick = onClick, contentPadding = PaddingValues(0.dp)) {
        Row(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // CornerSize(50) is a percentage, so on the 40dp square the background is a full
            // circle. The padding comes after the background, so the glyph is drawn 8dp inside the
            // circle at 24dp. The onSurface tint recolors the drawable to match the theme.
            Image(
                painter = painterResource(id = imgId),
                contentDescription = "",
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        color = MaterialTheme.colorScheme.surface,
                        shape = MaterialTheme.shapes.small.copy(CornerSize(50))
                    ).padding(8.dp),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
            )
            // Weight 1f gives the title all the width left after the icon and swatch, which pushes
            // the swatch to the row's end.
            textSubTitle(modifier = Modifier.weight(1f), title)
            // The clip comes before the background so the swatch color fills only the rounded
            // small shape.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(value)
            )
        }
    }
}

@Composable
@Preview
fun SettingsColorPreview() {
    settingsColor("字体颜色", R.drawable.ic_chevron_right, Color.Black) {}
}

@Composable
fun SettingsSeekBar(
    title: String,
    @DrawableRes icon: Int,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    onValueChanged: (Float) -> Unit
) {
    Row(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Image(
            painter = painterResource(id = icon),
            contentDescription = "",
            modifier = Modifier
                .size(40.dp)
                .background(
                    color = MaterialTheme.colorScheme.surface,
                    shape = MaterialTheme.shapes.small.copy(CornerSize(50))
                ).padding(8.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            textSubTitle(text = title)
            // The slider is controlled: it shows only the value passed in. With steps = 1 there is
            // one stop between the ends, so it snaps to three positions, which in the default
            // 0f..1f range are 0, 0.5 and 1.
            Slider(
                value = value,
                onValueChange = onValueChanged,
                modifier = Modifier.height(16.dp),
                valueRange = valueRange,
                steps = 1,
            )
        }
        // toInt() truncates toward zero, so with the default range both 0 and 0.5 show "0" and
        // only 1 shows "1".
        textSubTitle(text = value.toInt().toString())
    }
}

@Composable
@Preview
fun SettingsSeekBarPreview() {
    SettingsSeekBar("标签", R.drawable.ic_tag_multiple_outline, 10f) {}
}

/**
 * @param subtitle 字段描述
 */
@Composable
fun settingsText(
    title: String,
    @DrawableRes imgId: Int,
    value: String,
    subtitle: String? = null,
    onClick: () -> Unit
) {
    TextButton(onClick = onClick, contentPadding = PaddingValues(0.dp)) {
        Row(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Image(
                painter = painterResource(id = imgId),
                contentDescription = "",
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        color = MaterialTheme.colorScheme.surface,
                        shape = MaterialTheme.shapes.small.copy(CornerSize(50))
                    ).padding(8.dp),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                textSubTitle(text = title)
                // A null subtitle leaves only the title in the column, giving a single-line row.
                if (subtitle != null) {
                    textContent(
                        text = subtitle,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
                    )
                }
            }
            // The value is unweighted, so Compose measures it before the weighted column, and a
            // long value narrows the space left for the title and subtitle.
            textSubTitle(text = value)
        }
    }
}

@Composable
@Preview
fun SettingsTextPreview() {
    settingsText(
        "标签",
        R.drawable.ic_tag_multiple_outline,
        "全部",
        subtitle = "描述文字"
    ) {}
}
