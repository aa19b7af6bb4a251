/*
 * Paints a background tinted from an image. Setting url looks up a cached color swatch, then loads
 * a square bitmap off the main thread; when no swatch was cached, it extracts one from the bitmap
 * and stores it. onDraw fills the view with the swatch background color, puts the bitmap in a
 * height-sized square at the right edge, and fades that color over the image's left side. Nothing
 * is drawn until a swatch exists.
 */
package com.briverex.itime.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.briverex.itime.R
import com.briverex.itime.bean.ImageSwatch
import com.briverex.itime.db.repository.ImageSwatchRepository
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.ext.dpToPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mkaflowski.mediastylepalette.MediaNotificationProcessor

class MediaStyleBackground : View {

    /**
     * Holds the colors for the current url, which onDraw reads. It comes from the repository cache
     * or from the loaded bitmap.
     */
    private var swatch: ImageSwatch? = null
    private var bitmap: Bitmap? = null
    private val mBitmapPaint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }
    private val gradientPaint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Jobs launched here start on the main thread. Only the latest job is kept in loadJob and
     * cancelled on detach.
     */
    private val scope = MainScope()
    private var loadJob: Job? = null

    private val srcRect = Rect()
    private val dstRect = Rect()

    var url: String = ""
        set(value) {
            field = value
            swatch = ImageSwatchRepository.find(value)
            // Each assignment starts a new load without cancelling the previous one. The url check
            // below stops a slower earlier load from overwriting a newer one.
            loadJob = scope.launch {
                withContext(Dispatchers.IO) {
                    val loadBitmap = try {
                        // The blocking get() runs on the IO dispatcher. Any failure loads the
                        // bundled default picture instead, and an error from that load is not
                        // caught here.
                        ImageLoader.with(this@MediaStyleBackground)
                            .asBitmap()
                            .load(url)
                            .override(500, 500)
                            .centerCrop()
                            .submit()
                            .get()
                    } catch (e: Exception) {
                        // 处理加载错误的情况，例如使用默认图片
                        ImageLoader.with(this@MediaStyleBackground)
                            .asBitmap()
                            .load(R.drawable.default_picture_200)
                            .submit()
                            .get()
                    }
                    // A url set since this load began replaces it, so its result is dropped.
                    if (url != value) return@withContext
                    bitmap = loadBitmap
                    srcRect.set(0, 0, loadBitmap.width, loadBitmap.height)
                    // Only a url with no cached swatch pays for palette extraction, and the result
                    // is then cached under that url.
                    if (swatch == null) {
                        // TODO: 如果不显示 判断一下 图片如果过暗就改为白色 保证有前景色显示
                        // 或者直接从左往右渐变到主色
                        swatch = ImageSwatch()
                        val mediaNotificationProcessor = MediaNotificationProcessor(context, loadBitmap)
                        swatch!!.apply {
                            image = value
                            backgroundColor = mediaNotificationProcessor.backgroundColor
                            primaryTextColor = mediaNotificationProcessor.primaryTextColor
                            secondaryTextColor = mediaNotificationProcessor.secondaryTextColor
                        }
                        ImageSwatchRepository.put(swatch!!)
                    }
                }
                // Redraws on the main thread once the bitmap and swatch are set.
                withContext(Dispatchers.Main) {
                    invalidate()
                }
            }
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadJob?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        swatch?.apply {
            canvas.drawColor(backgroundColor)
            // l is the left edge of the right-aligned image square, and r extends 160 dp past it.
            // For example, width 1000 px, height 300 px and 2 px per dp give l = 700 and r = 1020.
            val l = measuredWidth - height
            val r = l + 160.dpToPx()
            dstRect.set(measuredWidth - height, 0, measuredWidth, height)
            bitmap?.let {
                canvas.drawBitmap(bitmap!!, srcRect, dstRect, mBitmapPaint)
            }

            // The gradient runs from the opaque background color at l to transparent at r,
            // softening the image's left edge.
            gradientPaint.shader =
                LinearGradient(
                    l.toFloat(),
                    height / 2f,
                    r.toFloat(),
                    height / 2f,
                    backgroundColor,
                    Color.TRANSPARENT,
                    Shader.TileMode.CLAMP
                )
            canvas.drawRect(l.toFloat(), 0f, r.toFloat(), height.toFloat(), gradientPaint)
        }
    }
}
