/*
 * Draws an HTextView's text change in two layers whose positions and alpha follow progress, which
 * the animator drives from 0 to 1 over 400 ms. The old text moves up from the baseline by up to
 * lift and fades out. The new text starts lift below the baseline, rises onto it and fades in.
 * init must run first, because view is lateinit and the animator's listeners are attached there.
 */
package com.briverex.itime.ui.text

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.util.AttributeSet
import com.hanks.htextview.base.AnimationListener
import com.hanks.htextview.base.HTextView

/** Evaporate effect: the old text rises and fades out while the new one rises into place. */
class TextAnimator {
    private lateinit var view: HTextView
    private var oldText: CharSequence = ""
    private var newText: CharSequence = ""
    /**
     * Starts at 1, so before any animation only newText is drawn, at full opacity on the baseline.
     */
    private var progress = 1f
    private var listener: AnimationListener? = null
    private val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400)

    fun init(view: HTextView, attrs: AttributeSet?, defStyle: Int) {
        this.view = view
        newText = view.text
        // Listeners are added on each init call, so calling init twice doubles them.
        animator.addUpdateListener { setProgress(it.animatedValue as Float) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                listener?.onAnimationEnd(view)
            }
        })
    }

    fun animateText(text: CharSequence) {
        oldText = newText
        newText = text
        view.text = text
        // A change during an animation restarts it from 0, and oldText is the previous target
        // rather than whatever was drawn at that moment. Cancelling a running animator also ends
        // it, which notifies the listener.
        animator.cancel()
        animator.start()
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        view.invalidate()
    }

    fun setAnimationListener(listener: AnimationListener) {
        this.listener = listener
    }

    fun onDraw(canvas: Canvas) {
        val paint = view.paint
        paint.color = view.currentTextColor
        // For example, textSize 40 px gives a lift of 24 px. At progress 0.5 the old text is drawn
        // at baseline − 12 and the new text at baseline + 12, both at alpha 0.5.
        val lift = view.textSize * 0.6f
        val baseline = view.baseline.toFloat()
        draw(canvas, oldText, baseline - lift * progress, 1f - progress)
        draw(canvas, newText, baseline + lift * (1f - progress), progress)
    }

    private fun draw(canvas: Canvas, text: CharSequence, y: Float, alpha: Float) {
        // Skips empty text, and the old text once it is fully faded at progress 1.
        if (text.isEmpty() || alpha <= 0f) return
        val paint = view.paint
        // Alpha is set on the view's shared paint after the colour, so each layer overrides the
        // alpha of the colour.
        paint.alpha = (alpha * 255).toInt()
        val width = paint.measureText(text, 0, text.length)
        // Centres the text between the paddings: width 300, paddings 10 and 10, text 100 gives x =
        // 10 + (280 − 100) / 2 = 100.
        val x = view.compoundPaddingLeft + (view.width - view.compoundPaddingLeft - view.compoundPaddingRight - width) / 2f
        canvas.drawText(text, 0, text.length, x, y, paint)
    }
}
