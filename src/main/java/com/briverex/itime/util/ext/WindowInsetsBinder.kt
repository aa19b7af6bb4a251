package com.briverex.itime.util.ext

import android.view.View
import android.view.View.OnAttachStateChangeListener
import android.view.ViewGroup
import android.view.WindowInsets

import androidx.databinding.BindingAdapter

import com.blankj.utilcode.util.BarUtils

/**
 *
 * Apply a bottom margin to a View that matches the height of the system window insets bottom.
 */
@BindingAdapter(
    requireAll = false,
    value = [
        "marginBottomSystemWindowInsets"
    ]
)
fun View.bindMarginBottomInsets(enabled: Boolean) {
    applyInsetsListener { _, insets, _ ->
        if (this.tag == null) {
            val pb = if (enabled) insets.systemWindowInsetBottom else 0
            val lp = this.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = lp.bottomMargin + pb
            this.tag = pb
        }
    }
}

/**
 * Apply padding to a View that matches the height or width of the system window insets.
 */
@BindingAdapter(
    requireAll = false,
    value = [
        "paddingLeftSystemWindowInsets",
        "paddingTopSystemWindowInsets",
        "paddingRightSystemWindowInsets",
        "paddingBottomSystemWindowInsets"
    ]
)
fun View.bindPaddingInsets(
    left: Boolean,
    top: Boolean,
    right: Boolean,
    bottom: Boolean
) {
    // When top is set, the left, right and bottom flags are ignored.
    if (top) {
        BarUtils.addMarginTopEqualStatusBarHeight(this)
        return
    }
    applyInsetsListener { v, insets, padding ->
        v.setPadding(
            padding.left + (if (left) insets.systemWindowInsetLeft else 0),
            padding.top + (if (top) insets.systemWindowInsetTop else 0),
            padding.right + (if (right) insets.systemWindowInsetRight else 0),
            padding.bottom + (if (bottom) insets.systemWindowInsetBottom else 0)
        )
    }
}

fun View.applyInsetsListener(onInsets: (View, WindowInsets, WindowPadding) -> Unit) {
    // Create a snapshot of the view's padding state.
    val initialPadding = initialPadding()

    // Handle available insets when the view gets inflated
    setOnApplyWindowInsetsListener { v, insets ->
        onInsets(v, insets, initialPadding)
        // Insets are returned unconsumed, so child views still receive them.
        insets
    }

    // Invoke the insets listener when the view is attached to the screen.
    doOnAttach()
}

private fun View.initialPadding(): WindowPadding {
    return WindowPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}

fun View.doOnAttach() {
    // A view that is not attached gets no inset dispatch, so the request waits until it is
    // attached.
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(WindowAttachListener())
    }
}

private class WindowAttachListener : OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        // The listener removes itself, so it fires on the first attach only.
        v.removeOnAttachStateChangeListener(this)
        v.requestApplyInsets()
    }

    override fun onViewDetachedFromWindow(v: View) {

    }

}
