/*
 * A Glide transformation that cuts out a region with the target's aspect ratio. It sizes the
 * region like a centre crop, then slides it sideways by offset, while vertically it always stays
 * centred. The cut is returned at the source's resolution, not scaled to the target. offset alone
 * feeds the cache key, equals and hashCode.
 */
package com.briverex.itime.util.transformation

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Shows the part of the picture that fills the target size, moved sideways by [offset]
 * (-1 leftmost .. 0 centre .. 1 rightmost).
 */
class ParallaxTransformation(private val offset: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The larger ratio makes the region fill the target in both directions. Example: a
        // 2000×1000 source for 500×500 gives scale 0.5 and a 1000×1000 crop.
        val scale = maxOf(outWidth.toFloat() / toTransform.width, outHeight.toFloat() / toTransform.height)
        val cropW = minOf(toTransform.width, (outWidth / scale).toInt().coerceAtLeast(1))
        val cropH = minOf(toTransform.height, (outHeight / scale).toInt().coerceAtLeast(1))
        val spare = toTransform.width - cropW
        // Continuing, spare is 1000, so offset 0.5 gives x = 500 + 250 = 750. Both offset and x
        // are clamped, so out-of-range values stop at the edges.
        val x = (spare / 2 + offset.coerceIn(-1f, 1f) * spare / 2).toInt().coerceIn(0, spare)
        val y = (toTransform.height - cropH) / 2
        return Bitmap.createBitmap(toTransform, x, y, cropW, cropH)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) =
        messageDigest.update("ParallaxTransformation$offset".toByteArray())

    override fun equals(other: Any?) = other is ParallaxTransformation && other.offset == offset

    override fun hashCode() = "ParallaxTransformation".hashCode() * 31 + offset.hashCode()
}
