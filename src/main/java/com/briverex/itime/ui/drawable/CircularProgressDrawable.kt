/*
 * Renders a progress ring into a new square ARGB bitmap on each build call. The setters and public
 * fields only store values, and build reads them all at that moment, so configure first and build
 * last.
 */
package com.briverex.itime.ui.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/** A progress ring of sizePx square, drawn to a bitmap: the track in the background colour, the arc in [color]. */
class CircularProgressDrawable(private val sizePx: Int) {
    var max: Int = 100
    var color: Int = 0
    var rounded: Boolean = false
    var strokeWidth: Float = 8f
    private var progress = 0
    private var backgroundColor = 0

    fun setProgress(progress: Int) { this.progress = progress }

    fun setBackgroundColor(color: Int) { backgroundColor = color }

    fun build(): Bitmap {
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val half = strokeWidth / 2
        val rect = RectF(half, half, sizePx - half, sizePx - half)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = this@CircularProgressDrawable.strokeWidth
            strokeCap = if (rounded) Paint.Cap.ROUND else Paint.Cap.BUTT
        }
        paint.color = backgroundColor
        canvas.drawArc(rect, 0f, 360f, false, paint)
        paint.color = color
        // The full circle has already been stroked in the background colour. The arc goes on top,
        // sweeping clockwise from -90 (the top). The sweep is 360 × progress / max, with progress
        // clamped to 0..max and max at least 1, so progress 30 of max 120 sweeps 90 degrees.
        canvas.drawArc(rect, -90f, 360f * progress.coerceIn(0, max) / max.coerceAtLeast(1), false, paint)
        return bitmap
    }
}
