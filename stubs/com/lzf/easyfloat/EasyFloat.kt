// Stand-in for EasyFloat (com.lzf.easyfloat): floats added through WindowManager as application overlays.
package com.lzf.easyfloat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.WindowManager.LayoutParams as WP
import android.widget.FrameLayout
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.FloatCallbacks
import com.lzf.easyfloat.interfaces.OnFloatAnimator
import kotlin.math.hypot

class EasyFloat {
    companion object {
        private const val DEFAULT_TAG = "default"
        private val floats = HashMap<String, FloatWindow>()

        @JvmStatic fun with(context: Context) = Builder(context)

        @JvmStatic @JvmOverloads fun dismiss(tag: String? = null) { floats.remove(tag ?: DEFAULT_TAG)?.dismiss() }

        @JvmStatic @JvmOverloads fun show(tag: String? = null) { floats[tag ?: DEFAULT_TAG]?.visibility = View.VISIBLE }

        @JvmStatic @JvmOverloads fun getFloatView(tag: String? = null): View? = floats[tag ?: DEFAULT_TAG]

        /** With no coordinate nor size given, the float is put back inside the screen and on its side. */
        @JvmStatic @JvmOverloads
        fun updateFloat(tag: String? = null, x: Int = -1, y: Int = -1, width: Int = -1, height: Int = -1) {
            floats[tag ?: DEFAULT_TAG]?.update(x, y, width, height)
        }
    }

    class Builder(internal val context: Context) {
        internal var tag: String? = null
        internal var sidePattern = SidePattern.DEFAULT
        internal var showPattern = ShowPattern.ALL_TIME
        internal var layoutId = 0
        internal var invokeView: ((View) -> Unit)? = null
        internal var gravity = Gravity.TOP or Gravity.START
        internal var offsetX = 0
        internal var offsetY = 0
        internal var dragEnable = true
        internal var immersionStatusBar = false
        internal var widthMatch = false
        internal var heightMatch = false
        internal var animator: OnFloatAnimator? = DefaultAnimator()
        internal val callbacks = FloatCallbacks.Builder()

        fun setSidePattern(sidePattern: SidePattern) = apply { this.sidePattern = sidePattern }
        fun setShowPattern(showPattern: ShowPattern) = apply { this.showPattern = showPattern }
        fun setTag(floatTag: String?) = apply { tag = floatTag }
        fun setDragEnable(dragEnable: Boolean) = apply { this.dragEnable = dragEnable }
        fun setImmersionStatusBar(immersionStatusBar: Boolean) = apply { this.immersionStatusBar = immersionStatusBar }
        fun setAnimator(floatAnimator: OnFloatAnimator?) = apply { animator = floatAnimator }
        fun registerCallback(builder: FloatCallbacks.Builder.() -> Unit) = apply { callbacks.builder() }

        @JvmOverloads fun setLayout(layoutId: Int, invokeView: ((View) -> Unit)? = null) =
            apply { this.layoutId = layoutId; this.invokeView = invokeView }

        @JvmOverloads fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) =
            apply { this.gravity = gravity; this.offsetX = offsetX; this.offsetY = offsetY }

        @JvmOverloads fun setMatchParent(widthMatch: Boolean = false, heightMatch: Boolean = false) =
            apply { this.widthMatch = widthMatch; this.heightMatch = heightMatch }

        /** A float whose tag is already shown, or without the overlay permission, is not created. */
        fun show() {
            val key = tag ?: DEFAULT_TAG
            // Without the overlay permission this returns silently, and a missing layout or a tag
            // already in use reports nothing, whereas EasyFloat asks for the permission and
            // reports failure through its create-result callback.
            if (layoutId == 0 || floats.containsKey(key) || !Settings.canDrawOverlays(context)) return
            floats[key] = FloatWindow(this).apply { add() }
        }
    }

    private class FloatWindow(private val b: Builder) : FrameLayout(b.context) {
        private val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        private val slop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startX = 0
        private var startY = 0
        private var dragging = false
        private val params = WP().apply {
            type = if (Build.VERSION.SDK_INT >= 26) WP.TYPE_APPLICATION_OVERLAY else @Suppress("DEPRECATION") WP.TYPE_PHONE
            format = PixelFormat.RGBA_8888
            gravity = Gravity.TOP or Gravity.START
            flags = WP.FLAG_NOT_TOUCH_MODAL or WP.FLAG_NOT_FOCUSABLE or
                (if (b.immersionStatusBar) WP.FLAG_LAYOUT_NO_LIMITS else 0)
            width = if (b.widthMatch) WP.MATCH_PARENT else WP.WRAP_CONTENT
            height = if (b.heightMatch) WP.MATCH_PARENT else WP.WRAP_CONTENT
        }
        private val screen get() = resources.displayMetrics.run { Rect(0, 0, widthPixels, heightPixels) }

        fun add() {
            LayoutInflater.from(context).inflate(b.layoutId, this, true)
            b.invokeView?.invoke(this)
            visibility = INVISIBLE
            wm.addView(this, params)
            post { // placed by gravity once its size is known
                val out = Rect()
                Gravity.apply(b.gravity, width, height, screen, b.offsetX, b.offsetY, out, layoutDirection)
                params.x = out.left
                params.y = out.top
                if (parent != null) wm.updateViewLayout(this, params)
                visibility = VISIBLE
                b.animator?.enterAnim(this, params, wm, b.sidePattern)?.start()
            }
        }

        fun dismiss() {
            val exit = if (parent != null) b.animator?.exitAnim(this, params, wm, b.sidePattern) else null
            if (exit == null) return remove()
            exit.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = remove()
            })
            exit.start()
        }

        private fun remove() {
            if (parent != null) wm.removeView(this)
            b.callbacks.onDismiss?.invoke()
        }

        fun update(x: Int, y: Int, w: Int, h: Int) {
            if (x == -1 && y == -1 && w == -1 && h == -1) {
                postDelayed({ stick() }, 200)
                return
            }
            if (x != -1) params.x = x
            if (y != -1) params.y = y
            if (w != -1) params.width = w
            if (h != -1) params.height = h
            if (parent != null) wm.updateViewLayout(this, params)
        }

        /** Keeps the float inside the screen; RESULT_HORIZONTAL moves it to the nearer side. */
        private fun stick() {
            val s = screen
            params.x = params.x.coerceIn(0, maxOf(0, s.width() - width))
            params.y = params.y.coerceIn(0, maxOf(0, s.height() - height))
            // The float jumps to its side at once here, whereas EasyFloat animates that move.
            if (b.sidePattern == SidePattern.RESULT_HORIZONTAL) {
                params.x = if (params.x + width / 2 < s.width() / 2) 0 else maxOf(0, s.width() - width)
            }
            if (parent != null) wm.updateViewLayout(this, params)
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            drag(ev)
            return dragging
        }

        override fun onTouchEvent(ev: MotionEvent): Boolean {
            drag(ev)
            return b.dragEnable || super.onTouchEvent(ev)
        }

        private fun drag(ev: MotionEvent) {
            if (!b.dragEnable) return
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.rawX; downY = ev.rawY; startX = params.x; startY = params.y; dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = ev.rawX - downX
                    val dy = ev.rawY - downY
                    if (!dragging && hypot(dx, dy) < slop) return
                    dragging = true
                    params.x = startX + dx.toInt()
                    params.y = startY + dy.toInt()
                    wm.updateViewLayout(this, params)
                    b.callbacks.onDrag?.invoke(this, ev)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                    dragging = false
                    stick()
                    b.callbacks.onDragEnd?.invoke(this)
                }
            }
        }
    }
}
