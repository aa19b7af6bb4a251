/*
 * Shows a single line of text whose drawing, progress and animation listener are all handled by a
 * TextAnimator, and keeps its typeface in step with FontManager while attached to a window.
 * animateLoopText and animateSequence feed texts to that animator from coroutines on the main
 * thread. Each of them cancels the running job before it launches a new one, so at most one of
 * them drives the animator at a time. Detaching from the window cancels the job and unregisters
 * the font listener.
 */
package com.briverex.itime.ui.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import com.hanks.htextview.base.AnimationListener
import com.hanks.htextview.base.HTextView
import com.briverex.itime.util.FontManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EvaporateTextView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : HTextView(context, attrs, defStyle), FontManager.TypefaceListener {
    private var animator: TextAnimator? = null

    /**
     * Called from the init block, which runs after job and scope are initialized; every override
     * below dereferences animator with !!, so it must already be set.
     */
    private fun initAnimator(attrs: AttributeSet?, defStyle: Int) {
        animator = TextAnimator()
        animator!!.init(this, attrs, defStyle)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        typeface = FontManager.instance.currentTypeface
    }

    override fun onTypefaceChanged(typeface: Typeface) {
        setTypeface(typeface)
    }

    public override fun animateText(text: CharSequence) {
        animator!!.animateText(text)
    }

    // Cycles through the texts until the job is cancelled.
    fun animateLoopText(delay: Long, text: List<CharSequence>) {
        // Cancelling first keeps an old loop from interleaving its texts with the new ones.
        job?.cancel()
        job = scope.launch {
            // An empty list ends the coroutine at once; without this check, forEach over nothing
            // would never reach delay, and the loop would spin without suspending. With a delay of
            // 2000 and the texts A and B, A shows at 0 ms, B at 2000 ms and A again at 4000 ms.
            while (text.isNotEmpty()) {
                text.forEach {
                    animator!!.animateText(it)
                    delay(delay)
                }
            }
        }
    }

    /**
     * Plays the texts once; the last one stays on screen after the coroutine finishes its final
     * delay.
     */
    fun animateSequence(delay: Long, text: List<CharSequence>) {
        job?.cancel()
        job = scope.launch {
            text.forEach {
                animator!!.animateText(it)
                delay(delay)
            }
        }
    }

    private var job: Job? = null
    /**
     * MainScope runs on the main thread, so the animator is only touched from the UI thread; only
     * job is ever cancelled, never the scope.
     */
    private val scope: CoroutineScope = MainScope()
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FontManager.instance.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FontManager.instance.removeListener(this)
        job?.cancel()
    }

    /**
     * super.onDraw is not called, so the animator is responsible for everything drawn.
     */
    override fun onDraw(canvas: Canvas) {
        animator!!.onDraw(canvas)
    }

    override fun setAnimationListener(listener: AnimationListener) {
        animator!!.setAnimationListener(listener)
    }

    override fun setProgress(progress: Float) {
        animator!!.setProgress(progress)
    }

    init {
        initAnimator(attrs, defStyle)
    }
}
