/*
 * View helpers for visibility, width and background color, plus a one-time guide: a breathing
 * animation or a looping Lottie runs until the first click. That click sets the Preference flag
 * for the key to false, so later calls attach the listener directly.
 */
package com.briverex.itime.util.ext

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.animation.AnimationUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.briverex.itime.Preference
import com.briverex.itime.R

fun View.getBackgroundColor(): Int {
    val bg = background
    if (bg is ColorDrawable) {
        return bg.color
    }
    // Non-color backgrounds, including a null background, fall back to black.
    return Color.BLACK
}

fun View.setGone() {
    visibility = View.GONE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.setBreatheGuideClick(
    key: String,
    listener: View.OnClickListener
) {
    var showGuide by Preference<Boolean>(key, true)
    if (showGuide) {
        this.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.breathing_light))
        this.setOnClickListener { view ->
            showGuide = false
            // The first click stops the animation, and every click still reaches the original
            // listener.
            this.clearAnimation()
            listener.onClick(view)
        }
    } else {
        this.setOnClickListener(listener)
    }
}

fun LottieAnimationView.setLottieBreatheGuideClick(
    key: String,
    listener: View.OnClickListener
) {
    var showGuide by Preference<Boolean>(key, true)
    if (showGuide) {
        // INFINITE keeps the Lottie looping until the view is clicked.
        repeatCount = LottieDrawable.INFINITE
        playAnimation()
        this.setOnClickListener { view ->
            showGuide = false
            this.cancelAnimation()
            listener.onClick(view)
        }
    } else {
        this.setOnClickListener(listener)
    }
}

fun View.setWidth(width: Int) {
    val params = layoutParams
    params.width = width
    // Assigning layoutParams again makes the view apply the new width.
    layoutParams = params
}

fun LottieAnimationView.startIfNotPlaying() {
    if (!isAnimating) {
        playAnimation()
    }
}

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.setVisible(visible: Boolean) {
    if (visible) {
        this.visibility = View.VISIBLE
    } else {
        // false uses GONE, so the view also gives up its space in the layout.
        this.visibility = View.GONE
    }
}
