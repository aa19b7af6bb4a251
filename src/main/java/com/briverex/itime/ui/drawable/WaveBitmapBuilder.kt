/*
 * Builds a rounded-corner card bitmap in two layers: first a vertical gradient from startColor to
 * endColor over the whole card, then a wave-topped body in waveColor rising from the bottom edge.
 * The setters chain and clamp progress to 0..1 and wavelength to at least 1. build returns null
 * for a non-positive size.
 */
package com.briverex.itime.ui.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import kotlin.math.PI
import kotlin.math.sin

/** A rounded card filled from the bottom up to the progress (0..1) with a sine-wave surface. */
class WaveBitmapBuilder(private val width: Int, private val height: Int) {
    private var waveColor = 0
    private var cornerRadius = 0
    private var amplitude = 0
    private var wavelength = 1
    private var progress = 0f
    private var startColor = 0
    private var endColor = 0

    fun setWaveColor(color: Int) = apply { waveColor = color }
    fun setCornerRadius(radius: Int) = apply { cornerRadius = radius }
    fun setAmplitude(amplitude: Int) = apply { this.amplitude = amplitude }
    fun setWavelength(wavelength: Int) = apply { this.wavelength = wavelength.coerceAtLeast(1) }
    fun setProgress(progress: Float) = apply { this.progress = progress.coerceIn(0f, 1f) }
    fun setGradientColors(startColor: Int, endColor: Int) = apply { this.startColor = startColor; this.endColor = endColor }

    fun build(): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.clipPath(Path().apply { addRoundRect(RectF(0f, 0f, w, h), cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW) })
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = LinearGradient(0f, 0f, 0f, h, startColor, endColor, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, w, h, paint)
        // level is the y of the still water line. With progress 0.3 on a 100 px card it is 70, so
        // the wave covers roughly the lower 30 px.
        val level = h * (1 - progress)
        val wave = Path().apply {
            moveTo(0f, h)
            var x = 0f
            // The surface is sampled every 2 px, each point offset from level by amplitude ×
            // sin(2πx / wavelength). The path then drops to the bottom-right corner and closes
            // back along the bottom to (0, h).
            while (x <= w) {
                lineTo(x, level + amplitude * sin(2 * PI * x / wavelength).toFloat())
                x += 2f
            }
            lineTo(w, h)
            close()
        }
        // The shader must be cleared here, or the wave body would be painted with the background
        // gradient instead of waveColor.
        paint.shader = null
        paint.color = waveColor
        canvas.drawPath(wave, paint)
        return bitmap
    }
}
