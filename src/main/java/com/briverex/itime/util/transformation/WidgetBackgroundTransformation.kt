/*
 * Builds a widget background through a Glide transformation. The target size is shrunk to the
 * screen (keeping its aspect ratio), then the picture is centre-cropped, optionally blurred, and
 * painted as a rounded rectangle through a shader, with the paint alpha setting its opacity. Every
 * setting goes into one key string, which serves as the cache key and decides equals and hashCode,
 * so transformations with equal settings are interchangeable in Glide's caches.
 */
package com.briverex.itime.util.transformation

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * A widget background: centre-cropped (no larger than the screen when its size is given),
 * blurred by [blurRadius], with rounded corners and [alpha] (0..255).
 */
class WidgetBackgroundTransformation(
    private val alpha: Int,
    private val blurRadius: Int,
    private val cornerRadius: Int,
    private val screenWidth: Int = 0,
    private val screenHeight: Int = 0
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        var width = outWidth
        var height = outHeight
        // A screen size of 0 skips its step. Example: 1200×600 on a 1080-wide screen gives height
        // 600 × 1080 / 1200 = 540 and width 1080. Then, for a 2340-high screen, 540 is already
        // within it.
        if (screenWidth in 1 until width) {
            height = height * screenWidth / width
            width = screenWidth
        }
        if (screenHeight in 1 until height) {
            width = width * screenHeight / height
            height = screenHeight
        }
        var source = TransformationUtils.centerCrop(pool, toTransform, width, height)
        // Divisor blurRadius + 1, with maxOf(1) so a tiny bitmap never reaches zero size.
        if (blurRadius > 0) {
            // Scaling down and up again with filtering blurs over about blurRadius pixels
            val small = Bitmap.createScaledBitmap(
                source, maxOf(1, width / (blurRadius + 1)), maxOf(1, height / (blurRadius + 1)), true
            )
            source = Bitmap.createScaledBitmap(small, width, height, true)
        }
        // The bitmap from pool get starts cleared, so the corners outside the rounded rectangle
        // stay transparent.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // The paint alpha scales every pixel the shader draws, so 255 is opaque and 0
            // invisible.
            this.alpha = this@WidgetBackgroundTransformation.alpha
        }
        val radius = cornerRadius.toFloat()
        Canvas(result).drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        return result
    }

    private val key get() = "WidgetBackgroundTransformation-$alpha-$blurRadius-$cornerRadius-$screenWidth-$screenHeight"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(key.toByteArray())

    override fun equals(other: Any?) = other is WidgetBackgroundTransformation && other.key == key

    override fun hashCode() = key.hashCode()
}
