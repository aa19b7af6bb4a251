/*
 * A Glide transformation that crops the picture to a circle and, when borderWidth is positive,
 * paints a white anti-aliased ring onto that same bitmap. The ring is drawn after the crop, so it
 * sits over the picture's edge instead of around it. The cache key, equals and hashCode depend
 * only on borderWidth, so each ring width caches apart.
 */
package com.briverex.itime.util.transformation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Crops to a circle with a white ring [borderWidth] px wide. */
class CircleTransformation(private val borderWidth: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // circleCrop takes its bitmap from the pool at the requested size, and the ring is painted
        // straight onto it.
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        if (borderWidth > 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = borderWidth.toFloat()
                color = Color.WHITE
            }
            // A stroke is centred on its path, so drawing at radius minus half the width keeps the
            // whole ring inside. Example: 100 px wide with border 4 gives radius 50, a path at 48
            // and a ring from 46 to 50.
            val radius = minOf(circle.width, circle.height) / 2f
            Canvas(circle).drawCircle(circle.width / 2f, circle.height / 2f, radius - borderWidth / 2f, paint)
        }
        return circle
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) =
        messageDigest.update("CircleTransformation$borderWidth".toByteArray())

    override fun equals(other: Any?) = other is CircleTransformation && other.borderWidth == borderWidth

    override fun hashCode() = "CircleTransformation".hashCode() * 31 + borderWidth
}
