/*
 * Bottom sheet that lets the user pick one of four moment types and hands the choice to the
 * listener without closing the sheet. Each show() slides the four option rows and the cancel
 * button up with staggered spring animations and starts a looping text switcher. It also plays the
 * four animated vector images one after another in random order on a new main-thread coroutine
 * scope. onStop cancels the springs and that scope, so show and onStop are meant to come in pairs.
 */
package com.briverex.itime.ui.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.databinding.DialogMomentTypeBinding
import com.briverex.itime.util.startAnimatedVector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChooseMomentTypeDialog(
    val activity: Activity,
    var listener: MomentTypeListener? = null
) : BottomSheetDialog(activity, R.style.TransparentBottomSheetDialog) {

    /**
     * Inflated when the object is built, so init can set the content view and click listeners
     * before onCreate runs.
     */
    val binding = DialogMomentTypeBinding.inflate(LayoutInflater.from(activity))
    /**
     * optionViews and animations line up by index: the spring created for optionViews[i] is
     * appended to animations in the same order.
     */
    private val optionViews = ArrayList<View>()
    private val animations = ArrayList<SpringAnimation>()
    private val imageViews = mutableListOf<ImageView>()
    /**
     * Null until the first show; replaced on each show and cancelled in onStop.
     */
    private var scope: CoroutineScope? = null

    init {
        setContentView(binding.root)
        binding.btnCancel.setOnClickListener {
            dismiss()
        }
        binding.optCountdown.setOnClickListener {
            // Selecting a type does not dismiss the sheet, so closing it is left to the listener.
            listener?.onMomentTypeSelected(MomentType.COUNTDOWN)
        }
        binding.optBirthday.setOnClickListener {
            listener?.onMomentTypeSelected(MomentType.BIRTHDAY)
        }
        binding.optAnniversary.setOnClickListener {
            listener?.onMomentTypeSelected(MomentType.ANNIVERSARY)
        }
        binding.optTimeProgress.setOnClickListener {
            listener?.onMomentTypeSelected(MomentType.TIME_PROGRESS)
        }
        optionViews.add(binding.optCountdown)
        optionViews.add(binding.optBirthday)
        optionViews.add(binding.optAnniversary)
        optionViews.add(binding.optTimeProgress)
        // The cancel button is added fifth, so its spring starts last, 200 ms after the first row.
        optionViews.add(binding.btnCancel)
        // The order here only matters until the first show, which shuffles this list.
        imageViews.add(binding.imgCake)
        imageViews.add(binding.imgAnniversary)
        imageViews.add(binding.imgCountdown)
        imageViews.add(binding.imgTimeProgress)
    }

    private fun cancelAnimations() {
        animations.forEach {
            it.cancel()
        }
    }

    private fun startEntranceAnimations() {
        // 文字轮播
        val text = arrayOf(
            context.getString(R.string.countdown),
            context.getString(R.string.counting)
        )
        binding.txtSwitcher.animateLoopText(1000L, text.toList())
        // Each view starts 80 dp below its place and springs back to translation 0.
        val offset = SizeUtils.dp2px(80f)
        // A damping ratio of 0.5 is underdamped, so rows overshoot slightly before they settle; a
        // stiffness of 200 equals SpringForce.STIFFNESS_LOW.
        val damping = 0.5f
        val stiffness = 200f
        optionViews.forEach {
            it.translationY = offset.toFloat()
            val animation = SpringAnimation(it, DynamicAnimation.TRANSLATION_Y, 0f).apply {
                spring?.stiffness = stiffness
                spring?.dampingRatio = damping
                setStartVelocity(20f)
            }
            animations.add(animation)
        }
        // Start delays are 50 ms times the index: 0, 50, 100, 150 and 200 ms for the five views.
        optionViews.forEachIndexed { index, _ ->
            binding.root.postDelayed({
                animations[index].start()
            }, 50L * index)
        }
    }

    override fun onStop() {
        super.onStop()
        LogUtils.d("onStop")
        cancelAnimations()
        // Cancelling the scope stops the image sequence at its next delay.
        scope?.cancel()
    }

    override fun show() {
        super.show()
        startEntranceAnimations()
        scope = MainScope()
        imageViews.shuffle()
        scope?.launch {
            // The loop runs once per show. With four images and 1500 ms between them, the last one
            // starts 4500 ms after show.
            imageViews.forEach {
                it.startAnimatedVector()
                delay(1500L)
            }
        }
    }

    /**
     * Because this is a fun interface, callers can pass a lambda as the listener.
     */
    fun interface MomentTypeListener {
        fun onMomentTypeSelected(momentType: MomentType)
    }

}
