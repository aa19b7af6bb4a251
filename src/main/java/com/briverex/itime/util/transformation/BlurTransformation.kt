/*
 * A Glide transformation that blurs by shrinking the bitmap and scaling it back up with filtering.
 * The disk cache key, equals and hashCode are all built from radius and sampling, so Glide can
 * reuse a cached result for equal settings.
 */
package com.briverex.itime.util.transformation

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Blurs over about [radius] × [sampling] pixels (scaled down and up again with filtering). */
class BlurTransformation(private val radius: Int, private val sampling: Int = 1) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val w = toTransform.width
        val h = toTransform.height
        // The divisor is radius × sampling + 1. Example: 400×300 with radius 4 and sampling 2
        // shrinks to 44×33. maxOf(1) keeps tiny images from reaching zero size.
        val small = Bitmap.createScaledBitmap(toTransform, maxOf(1, w / (radius * sampling + 1)), maxOf(1, h / (radius * sampling + 1)), true)
        // The result keeps the source size; outWidth and outHeight are not used.
        return Bitmap.createScaledBitmap(small, w, h, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) =
        messageDigest.update("BlurTransformation$radius.$sampling".toByteArray())

    override fun equals(other: Any?) = other is BlurTransformation && other.radius == radius && other.sampling == sampling

    override fun hashCode() = "BlurTransformation".hashCode() * 31 + radius * 17 + sampling
}
