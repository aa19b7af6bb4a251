/*
 * Builds a rounded-corner card bitmap whose fill is a flat top colour down to a split row, then a
 * vertical gradient from the top colour to the bottom colour below it. The setters return the
 * builder for chaining, and build reads their values once. build returns null when either
 * dimension is not positive.
 */
package com.briverex.itime.ui.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

/** A rounded card whose colour moves from the top colour to the bottom colour at the progress line (0..1 from the top). */
class GradientBitmapBuilder(private val width: Int, private val height: Int) {
    private var topColor = 0
    private var bottomColor = 0
    private var cornerRadius = 0
    private var progress = 0f

    fun setTopColor(color: Int) = apply { topColor = color }
    fun setBottomColor(color: Int) = apply { bottomColor = color }
    fun setCornerRadius(radius: Int) = apply { cornerRadius = radius }
    fun setProgress(progress: Float) = apply { this.progress = progress.coerceIn(0f, 1f) }

    fun build(): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.clipPath(Path().apply { addRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW) })
        // The split is a pixel row. Progress 0.25 on a 200 px tall card gives 50, so rows 0–50 are
        // solid top colour and the gradient runs over 50–200. Progress 1 leaves no gradient at
        // all.
        val split = height * progress
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = topColor
        canvas.drawRect(0f, 0f, width.toFloat(), split, paint)
        paint.shader = LinearGradient(0f, split, 0f, height.toFloat(), topColor, bottomColor, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, split, width.toFloat(), height.toFloat(), paint)
        return bitmap
    }
}
