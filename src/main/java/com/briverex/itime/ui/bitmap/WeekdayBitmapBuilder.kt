/*
 * Draws a pill-shaped track in the colour at 30% alpha. Over it, a full-colour pill rises from the
 * bottom to value/max of the height.
 */
package com.briverex.itime.ui.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.briverex.itime.util.ext.withAlpha

/** One day's bar of the week chart: filled from the bottom to value/max of the height. */
class WeekdayBitmapBuilder(private val width: Int, private val height: Int, private val value: Int, private val max: Int) {
    private var color = 0

    fun setColor(color: Int) = apply { this.color = color }

    fun build(): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Half the width, so both ends are fully rounded.
        val r = width / 2f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = this@WeekdayBitmapBuilder.color.withAlpha(0.3f) }
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), r, r, paint)
        // Skipping non-positive max avoids dividing by zero; zero or negative value draws only the
        // track.
        if (max > 0 && value > 0) {
            paint.color = color
            // Height 100, value 3, max 4 gives top 25. A value above max gives a negative top, and
            // the bar fills the whole track.
            val top = height * (1 - value.toFloat() / max)
            canvas.drawRoundRect(RectF(0f, top, width.toFloat(), height.toFloat()), r, r, paint)
        }
        return bitmap
    }
}
