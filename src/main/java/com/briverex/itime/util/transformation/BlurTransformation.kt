package com.briverex.itime.util.transformation

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Blurs over about [radius] pixels (scaled down and up again with filtering). */
class BlurTransformation(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val w = toTransform.width
        val h = toTransform.height
        val small = Bitmap.createScaledBitmap(toTransform, maxOf(1, w / (radius + 1)), maxOf(1, h / (radius + 1)), true)
        return Bitmap.createScaledBitmap(small, w, h, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) =
        messageDigest.update("BlurTransformation$radius".toByteArray())

    override fun equals(other: Any?) = other is BlurTransformation && other.radius == radius

    override fun hashCode() = "BlurTransformation".hashCode() * 31 + radius
}
