// Stand-in for CardStackView's CardStackLayoutManager: lays cards out as a stack whose top card is dragged and swiped away.
package com.yuyakaido.android.cardstackview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Only onCardDragging, onCardSwiped and onCardCanceled reach the listener in this stub, while the
 * library's manager also reports cards appearing, disappearing and rewinding.
 */
class CardStackLayoutManager @JvmOverloads constructor(
    private val context: Context,
    private val listener: CardStackListener = object : CardStackListener {}
) : RecyclerView.LayoutManager(), RecyclerView.OnItemTouchListener {
    var topPosition = 0
        private set
    private var stackFrom = StackFrom.None
    private var directions = Direction.HORIZONTAL
    private var visibleCount = 3
    private var translationInterval = 8f
    private var scaleInterval = 0.95f
    // Stored but never read, since this stub has no rewind, while the library's manager animates a
    // card back in with it.
    private var rewindAnimationSetting: RewindAnimationSetting? = null
    private val swipeThreshold = 0.3f
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dx = 0f
    private var dy = 0f
    private var animating = false

    fun setStackFrom(stackFrom: StackFrom) { this.stackFrom = stackFrom; requestLayout() }
    fun setDirections(directions: List<Direction>) { this.directions = directions }
    fun setVisibleCount(visibleCount: Int) { this.visibleCount = visibleCount; requestLayout() }
    fun setTranslationInterval(translationInterval: Float) { this.translationInterval = translationInterval; requestLayout() }
    fun setScaleInterval(scaleInterval: Float) { this.scaleInterval = scaleInterval; requestLayout() }
    fun setRewindAnimationSetting(setting: RewindAnimationSetting) { rewindAnimationSetting = setting }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.addOnItemTouchListener(this)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        view.removeOnItemTouchListener(this)
    }

    /** Cards removed before the top one move the top position back, so the same card stays on top. */
    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        if (positionStart < topPosition) topPosition -= minOf(itemCount, topPosition - positionStart)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (topPosition >= state.itemCount) topPosition = 0
        for (i in minOf(topPosition + visibleCount, state.itemCount) - 1 downTo topPosition) {
            val v = recycler.getViewForPosition(i)
            addView(v)
            measureChildWithMargins(v, 0, 0)
            layoutDecoratedWithMargins(v, paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
        }
        transform()
    }

    /** The top card follows the finger; the ones below come forward as it leaves. */
    private fun transform() {
        val progress = if (width == 0) 0f else minOf(1f, maxOf(abs(dx) / width, abs(dy) / height) / swipeThreshold)
        val step = translationInterval * context.resources.displayMetrics.density
        for (i in 0 until childCount) {
            val v = getChildAt(i) ?: continue
            val depth = getPosition(v) - topPosition
            if (depth == 0) {
                v.translationX = dx; v.translationY = dy; v.rotation = dx / width * 20f
                v.scaleX = 1f; v.scaleY = 1f
            } else {
                val d = depth - progress
                v.translationX = 0f; v.rotation = 0f
                v.translationY = if (stackFrom == StackFrom.Bottom) d * step else 0f
                v.scaleX = 1f - d * (1f - scaleInterval); v.scaleY = v.scaleX
            }
        }
    }

    private fun direction() = if (abs(dx) > abs(dy)) (if (dx < 0) Direction.Left else Direction.Right)
        else (if (dy < 0) Direction.Top else Direction.Bottom)

    // Cards move only by touch here, while the library's manager drags them through RecyclerView
    // scrolling, so it can also swipe or rewind from code.
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (animating || childCount == 0) return false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = e.x; downY = e.y }
            MotionEvent.ACTION_MOVE -> return hypot(e.x - downX, e.y - downY) > slop
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                dx = e.x - downX
                dy = e.y - downY
                transform()
                listener.onCardDragging(direction(), maxOf(abs(dx) / width, abs(dy) / height))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val dir = direction()
                val swiped = e.actionMasked == MotionEvent.ACTION_UP && dir in directions &&
                    maxOf(abs(dx) / width, abs(dy) / height) >= swipeThreshold
                settle(dir, swiped)
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit

    /** Throws the top card off the screen (then the next card is on top) or brings it back. */
    private fun settle(dir: Direction, swiped: Boolean) {
        val toX = if (!swiped) 0f else when (dir) { Direction.Left -> -2f * width; Direction.Right -> 2f * width; else -> dx }
        val toY = if (!swiped) 0f else when (dir) { Direction.Top -> -2f * height; Direction.Bottom -> 2f * height; else -> dy }
        val fromX = dx
        val fromY = dy
        animating = true
        ValueAnimator.ofFloat(0f, 1f).setDuration(Duration.Normal.duration.toLong()).apply {
            addUpdateListener {
                val f = it.animatedFraction
                dx = fromX + (toX - fromX) * f
                dy = fromY + (toY - fromY) * f
                transform()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                    dx = 0f
                    dy = 0f
                    if (swiped) {
                        topPosition++
                        requestLayout()
                        listener.onCardSwiped(dir)
                    } else {
                        transform()
                        listener.onCardCanceled()
                    }
                }
            })
            start()
        }
    }
}
