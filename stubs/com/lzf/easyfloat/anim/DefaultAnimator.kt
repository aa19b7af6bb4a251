// Stand-in for EasyFloat's DefaultAnimator: slides a float in from, and out to, its nearer screen side.
package com.lzf.easyfloat.anim

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnFloatAnimator

open class DefaultAnimator : OnFloatAnimator {
    override fun enterAnim(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern) =
        slide(view, params, windowManager, true)

    override fun exitAnim(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern) =
        slide(view, params, windowManager, false)

    /**
     * This stub ignores sidePattern and slides only sideways, unlike EasyFloat's DefaultAnimator,
     * which can also slide vertically toward the nearer top or bottom edge.
     */
    private fun slide(view: View, params: WindowManager.LayoutParams, wm: WindowManager, enter: Boolean): Animator {
        val screenWidth = view.resources.displayMetrics.widthPixels
        val out = if (params.x + view.width / 2 < screenWidth / 2) -view.width else screenWidth
        return ValueAnimator.ofInt(if (enter) out else params.x, if (enter) params.x else out).setDuration(300).apply {
            addUpdateListener {
                params.x = it.animatedValue as Int
                if (view.isAttachedToWindow) wm.updateViewLayout(view, params)
            }
        }
    }
}
