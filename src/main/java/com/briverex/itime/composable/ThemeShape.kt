/*
 * Builds an 8 dp rounded-corner shape inside a composable that draws nothing and returns nothing.
 */
package com.briverex.itime.composable

import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
fun RoundedRectangle() {

    val shape = RoundedCornerShape(CornerSize(8.dp))

}
