package com.briverex.itime.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

/** Draws a plain rounded rectangle of one colour, e.g. a widget's background. */
class BackgroundBitmapBuilder(private val width: Int, private val height: Int) {
    private var color = 0
    private var topRadius = 0f
    private var bottomRadius = 0f
    private var alpha = 255

    /** False draws only the outline. */
    var isFilled: Boolean = true

    fun setColor(color: Int) = apply { this.color = color }

    fun setBackgroundColor(color: Int?) = apply { this.color = color ?: 0 }

    fun setCornerRadius(radius: Int) = setRadius(radius.toFloat())

    fun setRadius(radius: Float) = setCornerRadius(radius, radius)

    /** Separate radii for the two top and the two bottom corners. */
    fun setCornerRadius(top: Float, bottom: Float) = apply { topRadius = top; bottomRadius = bottom }

    fun setCornerRadii(top: Float, bottom: Float) = setCornerRadius(top, bottom)

    /** Only the top corners rounded. */
    fun setTopOnly(topOnly: Boolean) = apply { if (topOnly) bottomRadius = 0f }

    /** 0 (transparent) to 255, applied on top of the colour's own alpha. */
    fun setAlpha(alpha: Int) = apply { this.alpha = alpha }

    /** Null when the size is empty. */
    fun build(): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = this@BackgroundBitmapBuilder.color
            alpha = Color.alpha(this@BackgroundBitmapBuilder.color) * this@BackgroundBitmapBuilder.alpha / 255
            style = if (isFilled) Paint.Style.FILL else Paint.Style.STROKE
        }
        val t = topRadius
        val b = bottomRadius
        val path = Path().apply {
            addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), floatArrayOf(t, t, t, t, b, b, b, b), Path.Direction.CW)
        }
        Canvas(bitmap).drawPath(path, paint)
        return bitmap
    }
}
