// Stand-in for mediastylepalette's MediaNotificationProcessor: media-notification style colours from a bitmap (androidx.palette).
package mkaflowski.mediastylepalette

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette

@Suppress("UNUSED_PARAMETER")
class MediaNotificationProcessor(context: Context, bitmap: Bitmap) {
    val backgroundColor: Int
    val primaryTextColor: Int
    val secondaryTextColor: Int
    val isLight: Boolean

    init {
        // The most common colour is the background; the text takes the most common colour that reads well on it.
        val palette = Palette.from(bitmap).clearFilters().generate()
        backgroundColor = palette.dominantSwatch?.rgb ?: Color.WHITE
        isLight = ColorUtils.calculateLuminance(backgroundColor) > 0.5
        primaryTextColor = palette.swatches
            .filter { ColorUtils.calculateContrast(it.rgb, backgroundColor) >= 4.5 }
            .maxByOrNull { it.population }?.rgb ?: if (isLight) Color.BLACK else Color.WHITE
        val softer = ColorUtils.blendARGB(primaryTextColor, backgroundColor, 0.3f)
        secondaryTextColor = if (ColorUtils.calculateContrast(softer, backgroundColor) >= 3.0) softer else primaryTextColor
    }
}
