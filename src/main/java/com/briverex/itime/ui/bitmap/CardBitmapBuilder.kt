/*
 * Fluent setters store the style in fields, and build draws with whatever was set before it is
 * called. build fills a rounded rectangle of the full size. It then outlines a band near the
 * bottom edge, inset by a third of the padding on the sides and the bottom, with corners half as
 * round.
 */
package com.briverex.itime.ui.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/** A rounded card of one colour with a thin stroke, inset by the padding at the bottom (where the widget's chart sits). */
class CardBitmapBuilder(private val width: Int, private val height: Int) {
    private var color = 0
    private var padding = 0
    private var cornerRadius = 0
    private var alpha = 255
    private var strokeColor = Color.TRANSPARENT

    fun setColor(color: Int) = apply { this.color = color }
    fun setPadding(padding: Int) = apply { this.padding = padding }
    fun setCornerRadius(radius: Int) = apply { cornerRadius = radius }
    fun setAlpha(alpha: Int) = apply { this.alpha = alpha }
    fun setStrokeColor(color: Int) = apply { strokeColor = color }

    fun build(): Bitmap? {
        // A zero or negative size, such as an unmeasured view, yields null instead of a bitmap.
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val r = cornerRadius.toFloat()
        // alpha is applied after color, so it replaces the colour's own alpha channel.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = this@CardBitmapBuilder.color; alpha = this@CardBitmapBuilder.alpha }
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), r, r, paint)
        // With width 200, height 100 and padding 30 the band is (10, 70)-(190, 90), 20 px high. A
        // padding of 0 gives zero height, and the stroke is skipped.
        val inner = RectF(padding / 3f, height - padding.toFloat(), width - padding / 3f, height - padding / 3f)
        if (inner.height() > 0) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1f
            // setColor also sets the alpha, so the stroke uses strokeColor's own alpha rather than
            // the alpha field; the default transparent stroke draws nothing visible.
            paint.color = strokeColor
            canvas.drawRoundRect(inner, r / 2, r / 2, paint)
        }
        return bitmap
    }
}
