/*
 * Scales 0..1 fractions onto a max of 1000 and animates between two of them over 800 ms. For
 * example, animating from 0.5 to 0.25 moves progress from 500 to 250.
 */
package com.briverex.itime.ui.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** A horizontal bar showing the share of a period still left (0..1). */
class TimeProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    init {
        max = 1000
    }

    fun animateProgress(from: Float, to: Float) {
        ObjectAnimator.ofInt(this, "progress", (from * max).toInt(), (to * max).toInt())
            .setDuration(800).start()
    }
}
