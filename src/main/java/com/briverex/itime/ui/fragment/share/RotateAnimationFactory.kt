/*
 * Builds a full 0–360 degree turn around the view's center that repeats without end at constant
 * speed. 60000 ms per turn works out to six degrees per second. As a () -> RotateAnimation it can
 * be passed directly to lazy.
 */
package com.briverex.itime.ui.fragment.share

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

internal object RotateAnimationFactory : () -> RotateAnimation {
    override fun invoke(): RotateAnimation {
        val rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, .5f,
            Animation.RELATIVE_TO_SELF, .5f
        )
        rotateAnimation.duration = 60000
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = Animation.INFINITE
        return rotateAnimation
    }
}
