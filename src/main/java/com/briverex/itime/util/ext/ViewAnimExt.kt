/*
 * Fades views in and out and tweens colours, all over the same 500 ms. The four fade helpers share
 * fadeTo, which drives the view's own property animator. The three colour helpers share
 * animateColor, which blends from a start colour read off the view at call time and hands each
 * frame's colour to a setter.
 */
package com.briverex.itime.util.ext

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView

private const val FADE_MILLIS = 500L

private fun View.fadeTo(alpha: Float, delay: Int, listener: Animator.AnimatorListener?) {
    // Only a fade toward a visible alpha sets VISIBLE first. A fade to 0 leaves visibility as it
    // is, so the view keeps its space.
    if (alpha > 0f) visibility = View.VISIBLE
    animate().alpha(alpha).setStartDelay(delay.toLong()).setDuration(FADE_MILLIS).setListener(listener)
}

fun View.fadeOut(delay: Int) = fadeTo(0f, delay, null)

fun View.fadeIn() = fadeTo(1f, 0, null)

fun TextView.fadeOutTitle(delay: Int, listener: Animator.AnimatorListener) = fadeTo(0f, delay, listener)

fun TextView.fadeInTitle(delay: Int, listener: Animator.AnimatorListener) = fadeTo(1f, delay, listener)

/**
 * ofArgb blends alpha, red, green and blue one by one instead of the packed int, and update gets
 * each frame's colour.
 */
private fun animateColor(from: Int, to: Int, update: (Int) -> Unit) {
    ValueAnimator.ofArgb(from, to).apply {
        duration = FADE_MILLIS
        addUpdateListener { update(it.animatedValue as Int) }
    }.start()
}

/**
 * getBackgroundColor gives black for any background that is not a plain colour, so such views
 * animate from black.
 */
fun View.animateBackgroundColor(color: Int) = animateColor(getBackgroundColor(), color) { setBackgroundColor(it) }

fun TextView.animateTextColor(color: Int) = animateColor(currentTextColor, color) { setTextColor(it) }

/**
 * With no tint set, the start and end are both color, so the tint simply becomes color.
 */
fun ImageView.animateTint(color: Int) =
    animateColor(imageTintList?.defaultColor ?: color, color) { imageTintList = ColorStateList.valueOf(it) }
