/*
 * Defines fixed Material 3 text styles, each defaulting to the theme's primary color and differing
 * in font size and weight.
 */
package com.briverex.itime.composable

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * A null weight goes straight to Text, which then takes the weight from its text style.
 */
@Composable
fun TextCaption(modifier: Modifier = Modifier, text: String, weight: FontWeight? = FontWeight.Normal, color: Color = MaterialTheme.colorScheme.primary) {
    Text(text, modifier, color,fontSize = 12.sp,fontWeight = weight)
}

/**
 * Only this style lets callers set the size, 14 sp by default; its weight stays Normal.
 */
@Composable
fun textContent(text: String, color: Color = MaterialTheme.colorScheme.primary,
    fontSize: TextUnit = 14.sp,modifier: Modifier=Modifier) {
    Text(text, modifier = modifier, color = color, fontSize = fontSize, fontWeight = FontWeight.Normal)
}

@Composable
fun TextH6(text: String, modifier: Modifier=Modifier, color: Color = MaterialTheme.colorScheme.primary) {
    Text(text, modifier, color,fontSize = 24.sp,fontWeight = FontWeight.Bold)
}

/**
 * Like TextCaption but 16 sp, with a bold default weight that callers may override.
 */
@Composable
fun textSubTitle(modifier: Modifier = Modifier, text: String, weight: FontWeight? = FontWeight.Bold, color: Color = MaterialTheme.colorScheme.primary) {
    Text(text, modifier, color,fontSize = 16.sp,fontWeight = weight)
}


/**
 * Sits between textSubTitle and TextH6 in size, and is always bold.
 */
@Composable
fun textTitle(text: String, modifier: Modifier = Modifier, color: Color = MaterialTheme.colorScheme.primary) {
    Text(text, modifier, color,fontSize = 18.sp,fontWeight = FontWeight.Bold)
}
