// Stand-in for Facebook Shimmer's ShimmerFrameLayout: a FrameLayout whose children get a light band sweeping across them.
package com.facebook.shimmer

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Shimmer attributes in XML are ignored here, and nothing sweeps until startShimmer is called,
 * unlike Facebook Shimmer, which reads those attributes and starts on its own by default.
 */
class ShimmerFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {
    private val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) }
    private val animator = ValueAnimator.ofFloat(-1f, 2f).setDuration(1500).apply {
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { invalidate() }
    }

    init { setWillNotDraw(false) }

    fun startShimmer() { if (!animator.isStarted) animator.start() }
    fun stopShimmer() { animator.cancel(); invalidate() }
    fun isShimmerStarted() = animator.isStarted

    override fun dispatchDraw(canvas: Canvas) {
        if (!animator.isStarted || width == 0) return super.dispatchDraw(canvas)
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        val x = width * (animator.animatedValue as Float)
        val band = width / 3f
        paint.shader = LinearGradient(x - band, 0f, x + band, 0f,
            intArrayOf(0x00FFFFFF, 0x99FFFFFF.toInt(), 0x00FFFFFF), null, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        canvas.restoreToCount(layer)
    }

    override fun onDetachedFromWindow() { animator.cancel(); super.onDetachedFromWindow() }
}
