/*
 * Shows a floating timer window that stays on screen through EasyFloat, bound to an
 * OverlapPomodoroViewModel, and is reached through a single shared instance. Two preferences keep
 * the chosen scene id and an enabled flag across runs, and show() creates the window only when
 * both allow it. While shown, the view model is registered as a ClockWork listener, so timer
 * callbacks drive the bound layout. Dismissing unregisters it and drops the shared instance, so
 * the next getInstance() builds a new overlap with a fresh view model.
 */
package com.briverex.itime.ui.overlap

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.get
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.databinding.OverlapTimeUsageViewBinding
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.ui.focus.ClockWork
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern

class PomodoroOverlap : BaseOverlap() {

    private val contextLazy = lazy { Utils.getApp() }
    private var binding: OverlapTimeUsageViewBinding? = null
    private val viewModelLazy = lazy { OverlapPomodoroViewModel() }
    /**
     * Defaults to -1, which show() treats as no scene because it requires an id of at least 1.
     */
    var sceneId: Long by Preference("aeph7iGhi2ko3", -1L)
    private var isEnable: Boolean by Preference("aeph7iGhi2ko4", false)

    fun selectScene(value: PomodoroScene) {
        // While the clock is ticking, currentScene keeps the clock's own scene, but the view model
        // and the saved sceneId still take the passed value.
        currentScene = if (ClockWork.getInstance().isTicking)
            PomodoroSceneRepository.get(ClockWork.getInstance().sceneId)!!
        else
            value

        viewModel.setScene(value)
        sceneId = value.id!!
        LogUtils.d("Current overlap event: " + value.name)
    }

    override fun dismiss() {
        super.dismiss()
        ClockWork.getInstance().removeListener(viewModel)
        // Without this, getInstance() would keep handing back this dismissed overlap and its
        // unregistered view model.
        clearInstance()
    }

    override val pageName: String get() {
        return tag
    }

    override fun show() {
        super.show()
        // super.show() has already run before these checks return early.
        if (sceneId < 1)
            return
        if (!isEnable)
            return

        if (!PomodoroSceneRepository.exists(sceneId))
            return

        ClockWork.getInstance().addListener(viewModel)
        val scene = PomodoroSceneRepository.get(sceneId)
        viewModel.setScene(scene!!)
        EasyFloat.with(Utils.getApp())
            .setShowPattern(ShowPattern.ALL_TIME)
            .setSidePattern(sidePattern)
            .setImmersionStatusBar(false)
            .setAnimator(DefaultAnimator())
            .setGravity(Gravity.START or Gravity.CENTER_VERTICAL, 0, 0)
            .setTag(getTag())
            .setLayout(R.layout.overlap_time_usage_view) { bindView(this, it) }
            .registerCallback {
                drag { _, _ ->

                }
                // Releasing a drag sets the running flag again, which also cancels any pending
                // auto-hide job.
                dragEnd {
                    viewModel.setRunning(true)
                }
            }
            .show()
    }

    fun hide() {
        // Later show() calls return early until showScene() sets the flag again.
        isEnable = false
        this.dismiss()
    }

    fun showScene(scene: PomodoroScene) {
        isEnable = true
        viewModel.setScene(scene)
        sceneId = scene.id!!
        show()
    }

    companion object {
        private var instance: PomodoroOverlap? = null
        private val tag = "tag_pomodoro_overlap"

        fun getInstance(): PomodoroOverlap {
            if (instance == null)
                instance = PomodoroOverlap()
            return instance!!
        }

        fun clearInstance() {
            instance = null
        }

        fun getTag(): String {
            return tag
        }

        private fun bindView(overlap: PomodoroOverlap, layout: View) {
            // The view is bound from the first child of the float's root FrameLayout, with this
            // overlap as lifecycle owner so the LiveData fields update it.
            val view = (layout as FrameLayout)[0]
            overlap.binding = OverlapTimeUsageViewBinding.bind(view)
            overlap.binding!!.setViewModel(overlap.viewModel)
            overlap.binding!!.setLifecycleOwner(overlap)
        }
    }

    fun getContext(): Context {
        return contextLazy.value
    }

    private val viewModel: OverlapPomodoroViewModel
        get() = viewModelLazy.value

    fun getCurrentScene() : PomodoroScene {
        return currentScene
    }

    private var currentScene: PomodoroScene = PomodoroScene()
}
