/*
 * A Glide transformation that recolours a bitmap while keeping its shape. It draws the source once
 * through an SRC_IN colour filter onto a bitmap from the pool. The colour is the only setting, so
 * the cache key, equals and hashCode are built from it alone.
 */
package com.briverex.itime.util.transformation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Tints an icon: every opaque pixel takes [color], keeping its alpha. */
class ColorTransformation(private val color: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The result is the source's size; outWidth and outHeight are not used. Glide's pool get,
        // unlike getDirty, hands back a cleared bitmap.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        // SRC_IN keeps each source pixel's alpha and replaces its colour, so transparent pixels
        // stay transparent and soft edges stay soft.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
        Canvas(result).drawBitmap(toTransform, 0f, 0f, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) =
        messageDigest.update("ColorTransformation$color".toByteArray())

    override fun equals(other: Any?) = other is ColorTransformation && other.color == color

    override fun hashCode() = "ColorTransformation".hashCode() * 31 + color
}
