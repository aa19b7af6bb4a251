/*
 * Builds an ImageSwatch for an image url from the colors of a Palette's vibrant swatch.
 */
package com.briverex.itime.util.ext

import android.graphics.Color
import androidx.palette.graphics.Palette
import com.briverex.itime.bean.ImageSwatch

fun Palette.toImageSwatch(url: String): ImageSwatch {
    val swatch = vibrantSwatch
    // Without a vibrant swatch, the result uses white text on a black background.
    val secondaryText = swatch?.bodyTextColor ?: Color.WHITE
    val primaryText = swatch?.titleTextColor ?: Color.WHITE
    val background = swatch?.rgb ?: Color.BLACK
    return ImageSwatch().apply {
        image = url
        backgroundColor = background
        primaryTextColor = primaryText
        secondaryTextColor = secondaryText
    }
}
