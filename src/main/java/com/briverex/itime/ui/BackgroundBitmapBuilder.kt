package com.briverex.itime.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/** Draws a plain rounded rectangle of one colour, e.g. a widget's background. */
class BackgroundBitmapBuilder(private val width: Int, private val height: Int) {
    private var color = 0
    private var cornerRadius = 0
    private var alpha = 255

    fun setColor(color: Int) = apply { this.color = color }

    fun setCornerRadius(radius: Int) = apply { cornerRadius = radius }

    /** 0 (transparent) to 255, applied on top of the colour's own alpha. */
    fun setAlpha(alpha: Int) = apply { this.alpha = alpha }

    /** Null when the size is empty. */
    fun build(): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = this@BackgroundBitmapBuilder.color
            alpha = Color.alpha(this@BackgroundBitmapBuilder.color) * this@BackgroundBitmapBuilder.alpha / 255
        }
        val radius = cornerRadius.toFloat()
        Canvas(bitmap).drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        return bitmap
    }
}
