/*
 * Runs the focus-timer screen for one scene: it resolves which scene to show, mirrors the shared
 * ClockWork's state in colors, layouts, countdown text and fullscreen mode, and sends start,
 * commit and drop requests to PomodoroService. The scene is chosen in onCreate from the running
 * clock or the intent, and reloaded whenever the clock's sceneId property or the scene dialog
 * changes it. The activity receives ClockWork callbacks only between onStart and onStop, so
 * onStart redraws everything from the clock's current state. While the clock runs, the controls
 * fade out after a tick and come back on a tap, tracked by uiState; when a work segment finishes
 * or a commit is pending, a non-cancelable dialog asks whether to commit or drop it.
 */
package com.briverex.itime.ui.focus

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NotificationUtils
import com.google.android.material.snackbar.Snackbar
import com.briverex.itime.BR
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.databinding.ActivityFocusDetailBinding
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.service.PomodoroService
import com.briverex.itime.ui.dialog.FocusSceneDialog
import com.briverex.itime.ui.moment.RotationListener
import com.briverex.itime.ui.overlap.PomodoroOverlap
import com.briverex.itime.util.ext.animateBackgroundColor
import com.briverex.itime.util.ext.animateTextColor
import com.briverex.itime.util.ext.animateTint
import com.briverex.itime.util.ext.fadeIn
import com.briverex.itime.util.ext.fadeInTitle
import com.briverex.itime.util.ext.fadeOut
import com.briverex.itime.util.ext.fadeOutTitle
import com.briverex.itime.util.ext.setGone
import com.briverex.itime.util.ext.show
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.PeriodType

/**
 * 番茄钟主界面
 */
class PomodoroClockActivity :
    BaseActivity(),
    ClockWork.Listener,
    RotationListener.RotationCallback {

    /**
     * Assigned in onCreate; the permission snackbar and every UI helper read it, so none of them
     * may run before setContentView.
     */
    lateinit var mBinding: ActivityFocusDetailBinding

    /**
     * Set by handleNewIntent, by the scene dialog and by the sceneId property callback; the
     * commit, drop, overlap and onStopped paths read it when they run rather than when they were
     * bound.
     */
    lateinit var scene: PomodoroScene
    val viewModel by viewModels<PomodoroViewModel>()
    private var orientationListener: RotationListener? = null
    private var fullscreen = false

    // 控件显示中
    private var STATE_IDLE = 0
    // 控件动画进行中
    private val STATE_ANIMATING = 1
    // 控件已隐藏
    private val STATE_HIDDEN = 2


    // 用于优雅隐藏按钮
    private val dimmableViews = mutableListOf<View>()
    /**
     * Starts at IDLE, so the first onTick after a start begins the fade-out.
     */
    private var uiState = STATE_IDLE

    /**
     * Built on first tap; it lists the scenes stored at that first build.
     */
    private val sceneDialogLazy = lazy {
        // The selection callback updates both the field and the view model, so sceneLiveData emits
        // and bindScene runs again with the new scene.
        FocusSceneDialog(this, PomodoroSceneRepository.all(), true, { selected ->
            scene = selected
            viewModel.setScene(selected)
        })
    }

    /**
     * Registered as a property initializer because activity-result launchers must exist before the
     * activity reaches STARTED; on denial the indefinite snackbar's settings action opens the
     * app's notification settings only on API 33 and above.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            if (!granted) {
                Snackbar.make(
                    mBinding.root,
                    getString(R.string.please_grant_notification_permission),
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(getString(R.string.settings)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            startActivity(
                                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                            )
                        }
                    }
                    .show()
            }
        }

    /**
     * One dialog instance is shared by onFinished, onStart and onDestroy; setCancelable(false)
     * means the user must pick commit or drop before it closes.
     */
    private val finishDialogLazy = lazy {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.finish_a_pomo))
            .setPositiveButton(R.string.commit) { _, _ ->
                PomodoroService.commit(this, scene.id)

                // Polls isCommitHover every 200 ms; the loop ends when the flag turns false or
                // when lifecycleScope is cancelled on destroy.
                lifecycleScope.launch {
                    // 等待提交完成
                    while (viewModel.clockWork.isCommitHover) {
                        delay(200)
                    }
                }
            }.setCancelable(false)
            .setNegativeButton(R.string.drop) { _, _ ->
                PomodoroService.drop(this, scene.id)
            }.create()

    }

    /**
     * Order matters: showControls(false) makes every dimmable view visible, including both running
     * buttons, and the last two lines hide those two again.
     */
    private fun resetUI() {
        updateCountdownText()
        showControls(false)
        updateUIifStart(false)
        mBinding.btnPauseOrPlay.setGone()
        mBinding.btnStop.setGone()
    }

    /**
     * Only the title's animation drives uiState: ANIMATING while it plays, IDLE when it ends. The
     * other views animate without a listener.
     */
    private fun showControls(animated: Boolean = true) {
        if (animated) {
            uiState = STATE_ANIMATING
            mBinding.tvTitle.fadeInTitle(0, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    uiState = STATE_IDLE
                }
            })
            mBinding.btnPauseOrPlay.fadeIn()
            mBinding.btnStop.fadeIn()
            mBinding.ivClose.fadeIn()
            mBinding.icOverlap.fadeIn()
        } else {
            // 唤醒按钮
            uiState = STATE_IDLE
            // Pending fades are cancelled before alpha is reset, otherwise a running fade-out
            // would keep dimming the view after it was restored.
            dimmableViews.forEach {
                it.animate().cancel()
                it.alpha = 1f
                it.show()
            }
        }
    }

    /**
     * Stops the clock and redraws the idle layout at once instead of waiting for a clock callback.
     */
    private fun stopFocus() {
        viewModel.clockWork.stop()
        updateUIifStart(false)
    }

    /**
     * Starts from count-up background and not-working foreground, then overrides them by status: 0
     * or 1 picks by workType, 2 by focusMode, 3 uses the ticking colors. Example: status 1 with
     * workType 1 gives bg_focus_break with fg_not_working; an unmatched value keeps the defaults.
     */
    private fun updateColors() {
        var bgColor = ContextCompat.getColor(this, R.color.bg_focus_count_up)
        var fgColor = ContextCompat.getColor(this, R.color.fg_not_working)
        when (viewModel.clockWork.status.get()) {
            0, 1 -> {
                when (viewModel.clockWork.workType) {
                    0 -> {
                        bgColor = ContextCompat.getColor(this, R.color.bg_focus_ticking)
                        fgColor = ContextCompat.getColor(this, R.color.fg_working)
                    }

                    1 -> {
                        bgColor = ContextCompat.getColor(this, R.color.bg_focus_break)
                    }

                    2 -> {
                        bgColor = ContextCompat.getColor(this, R.color.bg_focus_ticking)
                        fgColor = ContextCompat.getColor(this, R.color.fg_working)
                    }
                }
            }
            2 -> {
                when (viewModel.clockWork.focusMode) {
                    // 番茄钟模式
                    0 -> {
                        bgColor = ContextCompat.getColor(this, R.color.bg_focus_pomo)
                    }

                    // 正计时模式
                    1 -> {
                        bgColor = ContextCompat.getColor(this, R.color.bg_focus_count_up)
                    }
                }
            }
            3 -> {
                bgColor = ContextCompat.getColor(this, R.color.bg_focus_ticking)
                fgColor = ContextCompat.getColor(this, R.color.fg_working)
            }
        }
        applyColors(bgColor, fgColor)
    }

    /**
     * Every tinted view gets the same foreground so icons and text stay readable on the new
     * background.
     */
    private fun applyColors(bgColor: Int, fgColor: Int) {
        // 动画切换所有颜色，保证转场顺滑
        mBinding.root.animateBackgroundColor(color = bgColor)
        mBinding.countdownView.animateTextColor(color = fgColor)
        mBinding.ivArrow.animateTint(color = fgColor)
        mBinding.ivClose.animateTint(color = fgColor)
        mBinding.icOverlap.animateTint(color = fgColor)
        mBinding.tvTitle.animateTextColor(color = fgColor)
    }

    /**
     * The listener is built once and reused; the callback is reassigned and the listener
     * re-enabled on each call.
     */
    private fun setupOrientationListener() {
        if (orientationListener == null) {
            orientationListener = RotationListener(this)
        }
        // 设置旋转回调并启动监听
        orientationListener!!.callback = this
        orientationListener!!.enable()
    }

    /**
     * Returns true when it has finished the activity, so callers stop setting up. A started clock
     * with a positive sceneId wins over the intent extra: if the clock runs on scene 7 and the
     * intent carries 3, scene 7 is shown. A missing extra reads as the default -1 and finishes the
     * activity; an id with no stored scene throws at the `!!`.
     */
    private fun handleNewIntent(): Boolean {
        var sceneId = intent?.getLongExtra("id", -1)
        if (viewModel.clockWork.isStarted && viewModel.clockWork.sceneId > 0) {
            sceneId = viewModel.clockWork.sceneId
        } else {
            if (sceneId == null) {
                sceneId = intent?.getLongExtra("id", -1)
            }
        }
        LogUtils.i("handleNewIntent: sceneId: $sceneId")

        if (sceneId == null || sceneId < 0) {
            finish()
            return true
        }

        // setScene pushes the scene into the view model, whose sceneLiveData drives bindScene.
        scene = PomodoroSceneRepository.get(sceneId)!!
        viewModel.setScene(scene)
        return false
    }

    /**
     * From IDLE, this starts the 3000 ms animations (ANIMATING) and moves to HIDDEN when the title's
     * animation ends; a root tap in HIDDEN runs showControls(true), which returns to IDLE.
     */
    private fun scheduleControlsFade(isPause: Boolean = false) {
        if (!isPause) {
            uiState = STATE_ANIMATING
            mBinding.tvTitle.fadeOutTitle(3000, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    uiState = STATE_HIDDEN
                }
            })
            mBinding.btnPauseOrPlay.fadeOut(3000)
            mBinding.btnStop.fadeOut(3000)
            mBinding.ivClose.fadeOut(3000)
            mBinding.icOverlap.fadeOut(3000)
        } else {
            // Hides at once with no animation, cancelling any fade in progress, and goes straight
            // to HIDDEN.
            uiState = STATE_HIDDEN
            dimmableViews.forEach {
                it.animate().cancel()
                it.setGone()
            }
        }
    }

    /**
     * In pomodoro mode this shows the full configured length from settings.newPomo(), formatted
     * with milliseconds dropped, or 00:00 while a commit is pending; count-up mode always starts
     * from 00:00.
     */
    private fun updateCountdownText() {
        // 番茄钟模式
        if (viewModel.clockWork.focusMode == 0) {
            if (viewModel.clockWork.isCommitHover) {
                mBinding.countdownView.text = "00:00"
            } else {
                mBinding.countdownView.text = ClockWork.timeFormatter.print(viewModel.settings.newPomo().toPeriod(PeriodType.time().withMillisRemoved()))
            }
        } else {
            mBinding.countdownView.text = "00:00"
        }
    }

    /**
     * The default argument is read at call time. launchWhenResumed defers the block until RESUMED,
     * so redraws requested from onStart take effect after onResume.
     */
    private fun updateUIifStart(isStarted: Boolean = viewModel.clockWork.isStarted) {
        lifecycleScope.launchWhenResumed {
            updateColors()
            mBinding.layoutRunning.isVisible = isStarted
            // isInvisible keeps the idle layout's space while hidden, unlike isVisible, which
            // removes the running layout from layout when idle.
            mBinding.layoutIdle.isInvisible = isStarted
            mBinding.ivArrow.isVisible = !isStarted

            if (viewModel.clockWork.isPaused) {
                mBinding.btnPauseOrPlay.setImageResource(R.drawable.ic_play)
            } else {
                mBinding.btnPauseOrPlay.setImageResource(R.drawable.ic_pause)
            }
            // A started clock shows its live timeString; an idle or commit-pending clock shows the
            // static text from updateCountdownText.
            if (!isStarted || viewModel.clockWork.isCommitHover) {
                updateCountdownText()
            } else {
                mBinding.countdownView.text = viewModel.clockWork.timeString
            }
            applyFullscreen(isStarted)
        }
    }

    /**
     * updateColors also runs inside the deferred block; this direct call applies the new colors
     * without waiting for RESUMED.
     */
    override fun onStarted(startAt: DateTime, workType: Int) {
        updateUIifStart(true)
        updateColors()
    }

    /**
     * Ticks during ANIMATING or HIDDEN only update the text, so the fade is not restarted on every
     * tick.
     */
    override fun onTick(time: String, progress: Float, workType: Int) {
        lifecycleScope.launchWhenResumed {
            mBinding.countdownView.text = time
            // 控件显示时，在 tick 中延迟 3s 淡出
            if (uiState == STATE_IDLE) {
                scheduleControlsFade(isPause = false)
            }
        }
    }

    /**
     * Click handlers are reattached on every scene emission; they read the scene field when
     * clicked, and the call at the end redraws for the current clock state.
     */
    fun bindScene(scene: PomodoroScene) {
        mBinding.tvTitle.setOnClickListener {
            if (!viewModel.clockWork.isStarted) {
                sceneDialogLazy.value.show()
            }
        }
        mBinding.ivArrow.setOnClickListener {
            if (!viewModel.clockWork.isStarted) {
                sceneDialogLazy.value.show()
            }
        }

        // The icon changes here immediately because onPaused does nothing.
        mBinding.btnPauseOrPlay.setOnClickListener {
            if (viewModel.clockWork.isPaused) {
                viewModel.clockWork.resume()
                mBinding.btnPauseOrPlay.setImageResource(R.drawable.ic_pause)
            } else {
                viewModel.clockWork.pause()
                mBinding.btnPauseOrPlay.setImageResource(R.drawable.ic_play)
            }
        }

        // Only a running clock reacts. Work type 0 asks whether to save: save commits through
        // PomodoroService, don't save stops without a record, cancel leaves the clock running;
        // other work types stop directly.
        mBinding.btnStop.setOnClickListener {
            if (viewModel.clockWork.isStarted) {
                if (viewModel.clockWork.workType == 0) {
                    AlertDialog.Builder(this)
                        .setMessage(R.string.save_pomo_record)
                        .setPositiveButton(R.string.save) { _, _ ->
                            PomodoroService.commit(this, scene.id, false)
                        }
                        .setNegativeButton(R.string.dont_save) { _, _ ->
                            stopFocus()
                        }
                        .setNeutralButton(android.R.string.cancel) { _, _ ->
                        }.show()
                } else {
                    stopFocus()
                }
            }
        }

        mBinding.btnSettings.setOnClickListener {
            if (viewModel.clockWork.isStarted) {
                ToastUtils.showShort(getString(R.string.finish_task_first))
            } else {
                focusSettingsLauncher.launch(Intent(this, FocusSettingsActivity::class.java))
            }
        }

        // isPaused is tested before isStarted, so a paused clock resumes and only a clock that is
        // neither paused nor started is started; a running clock pauses.
        mBinding.btnStartOrResume.setOnClickListener {
            if (viewModel.clockWork.isPaused) {
                viewModel.clockWork.resume()
                LogUtils.e("resume")
            } else if (!viewModel.clockWork.isStarted) {
                LogUtils.e("start")
                // Starts only when notifications are enabled; otherwise the permission request is
                // launched and nothing starts.
                if (!NotificationUtils.areNotificationsEnabled()) notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                else {
                    // The running layout is shown at once rather than after onStarted arrives from
                    // the service's clock.
                    PomodoroService.start(this, scene.id)
                    updateUIifStart(true)
                }
            } else {
                // already started, pause
                viewModel.clockWork.pause()
                LogUtils.e("pause")
            }
        }

        // Mode can change only while idle; any mode other than 1 becomes 1, and 1 becomes 0, then
        // text and colors follow the new mode.
        mBinding.btnMode.setOnClickListener {
            if (viewModel.clockWork.isStarted) {
                ToastUtils.showShort(getString(R.string.finish_task_first))
            } else {
                if (viewModel.clockWork.focusMode == 1) {
                    viewModel.clockWork.focusMode = 0
                    ToastUtils.showShort(getString(R.string.mode_pomodoro))
                } else {
                    viewModel.clockWork.focusMode = 1
                    ToastUtils.showShort(getString(R.string.mode_count_up))
                }
                updateCountdownText()
                updateColors()
            }
        }

        updateUIifStart()
    }

    /**
     * Runs only while this activity is a registered listener, that is between onStart and onStop;
     * a pending commit missed here is picked up by the check in onStart.
     */
    override fun onFinished(startAt: DateTime, endAt: DateTime, duration: Duration, workType: Int) {
        LogUtils.d("onEnd:" + workType)
        // Work type 0 asks to commit or drop the pomodoro, 1 refreshes the countdown; other types
        // are ignored.
        when (workType) {
            0 -> {
                finishDialogLazy.value.show()
            }

            1 -> {
                updateCountdownText()
            }
        }
    }

    /**
     * Landscape locks to sensor landscape and enlarges the countdown to 120 sp; otherwise the
     * system picks the orientation and the text returns to 80 sp.
     */
    override fun onRotationChanged(rotation: Int, degrees: Float) {
        if (orientationListener?.isLandscape == true) {
            // 横屏时固定为传感器横屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

            mBinding.countdownView.textSize = 120f
        } else {
            // 否则交由系统决定方向
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

            mBinding.countdownView.textSize = 80f
        }
    }

    override fun onPaused(time: String, progress: Float, workType: Int) {
    }

    /**
     * A new controller is created on each call; fullscreen follows the clock's started state, as
     * passed from updateUIifStart.
     */
    private fun applyFullscreen(enabled: Boolean) {
        fullscreen = enabled
        val controller =
            WindowInsetsControllerCompat(window, mBinding.root)
        // 根据 enabled 决定显示或隐藏系统 UI
        if (fullscreen) {
            // 隐藏状态栏和导航栏
            controller.hide(WindowInsetsCompat.Type.statusBars())
            controller.hide(WindowInsetsCompat.Type.navigationBars())

            // 设置黏性模式 (当用户滑动屏幕时，系统栏会短暂显示)
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            // 显示状态栏和导航栏
            controller.show(WindowInsetsCompat.Type.statusBars())
            controller.show(WindowInsetsCompat.Type.navigationBars())

            controller.isAppearanceLightStatusBars = true // 状态栏图标设为深色
        }
    }

    /**
     * Registered as a property initializer like the permission launcher; only RESULT_OK refreshes
     * the countdown, so a changed pomodoro length shows without restarting.
     */
    val focusSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            updateCountdownText()
        }
    }

    // 生命周期管理
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_focus_detail)
        mBinding.lifecycleOwner = this
        mBinding.viewModel = viewModel

        // 沉浸式状态栏 (Edge-to-Edge)
        val lp = window.attributes
        // Short-edges mode lets the layout draw into display-cutout areas on the short edges.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = lp

        setupOrientationListener()

        // When the activity was finished for lack of a scene, observers, click handlers and
        // dimmableViews are never set up.
        if (handleNewIntent()) return

        // The `!!` throws if the live data ever emits null.
        viewModel.sceneLiveData.observe(this) { scene ->
            bindScene(scene!!)
        }

        // Taps restore the controls only while the shared ClockWork instance is running and the
        // controls are fully hidden; taps during a fade are ignored.
        mBinding.root.setOnClickListener {
            if (ClockWork.instance.isStarted && uiState == STATE_HIDDEN) {
                showControls(true)
            }
        }
        mBinding.ivClose.setOnClickListener {
            finish()
        }
        mBinding.icOverlap.setOnClickListener {
            PomodoroOverlap.getInstance().showScene(scene)
        }

        // 初始化 dimmableViews（用于优雅隐藏按钮）
        dimmableViews.apply {
            // These five views are the ones cancelled, shown or hidden together by the
            // non-animated branches of showControls and scheduleControlsFade.
            add(mBinding.tvTitle)
            add(mBinding.ivClose)
            add(mBinding.icOverlap)
            add(mBinding.btnPauseOrPlay)
            add(mBinding.btnStop)
        }

        viewModel.clockWork.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // When the sceneId property changes and the clock holds a positive scene id, the
                // scene is reloaded from the repository; the `!!` throws if that id has no stored
                // scene.
                if (propertyId == BR.sceneId && viewModel.clockWork.sceneId > 0) {
                    scene = PomodoroSceneRepository.get(viewModel.clockWork.sceneId)!!
                    viewModel.setScene(scene)
                }
            }
        })
    }


    /**
     * Reading finishDialogLazy.value builds the dialog if it was never shown, just to dismiss it;
     * the orientation listener enabled in onCreate is disabled here.
     */
    override fun onDestroy() {
        super.onDestroy()
        orientationListener?.disable()
        finishDialogLazy.value.dismiss()
        LogUtils.d("onDestroy")
    }

    // 复用 Activity 时重新解析场景
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come first because handleNewIntent reads the activity's intent property;
        // its return value is ignored, so a missing id simply finishes the activity.
        setIntent(intent)
        handleNewIntent()
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        LogUtils.d("onSaveInstanceState")
    }

    /**
     * Ticks are missed while stopped, so the UI is rebuilt from the clock's state on every start.
     * A commit still pending brings the finish dialog back unless it is already showing.
     */
    override fun onStart() {
        super.onStart()
        viewModel.clockWork.addListener(this@PomodoroClockActivity)

        if (viewModel.clockWork.isStarted) {
            updateCountdownText()
            updateUIifStart(true)
        } else {
            resetUI()
        }

        if (viewModel.clockWork.isCommitHover && !finishDialogLazy.value.isShowing) {
            finishDialogLazy.value.show()
        }
    }

    /**
     * Resets the view model for the current scene before redrawing, so the idle layout shows that
     * scene's starting values.
     */
    override fun onStopped() {
        viewModel.resetFor(scene.id)
        resetUI()
    }

    override fun onStop() {
        super.onStop()
        // Paired with addListener in onStart, so a stopped activity gets no ClockWork callbacks.
        viewModel.clockWork.removeListener(this@PomodoroClockActivity)
    }
}
