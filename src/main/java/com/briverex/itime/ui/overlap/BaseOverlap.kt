/*
 * Gives a floating window shown through EasyFloat its own lifecycle and keeps it fitted to screen
 * rotation. show moves the lifecycle to STARTED and starts a once-a-second poll of the screen
 * width; on a width change the window is updated, the stored size is refreshed and
 * onLandscapeChanged is called. dismiss marks the lifecycle DESTROYED if it was STARTED, cancels
 * the poll and dismisses the window named by pageName.
 */
package com.briverex.itime.ui.overlap

import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import com.briverex.itime.Preference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseOverlap : LifecycleOwner {

    protected val scope = CoroutineScope(Dispatchers.Main)
    private var pollJob: Job? = null

    private val registry: LifecycleRegistry by lazy {
        LifecycleRegistry(this)
    }

    /**
     * Size at construction; the poll compares the live width against it to detect rotation.
     */
    private var screenWidth = ScreenUtils.getScreenWidth()
    private var screenHeight = ScreenUtils.getScreenHeight()


    override val lifecycle: Lifecycle
        get() = registry

    init {
        registry.currentState = Lifecycle.State.INITIALIZED
    }

    open fun dismiss() {
        // Only a STARTED lifecycle moves to DESTROYED; any other state is left as it is.
        if (lifecycle.currentState == Lifecycle.State.STARTED) {
            registry.currentState = Lifecycle.State.DESTROYED
        }
        pollJob?.cancel()
        scope.launch {
            EasyFloat.dismiss(pageName)
        }
    }

    open fun show() {
        registry.currentState = Lifecycle.State.STARTED
        // Poll the screen width once a second and refresh the float window when it changes
        pollJob?.cancel()
        pollJob = scope.launch {
            delay(1000L)
            // Runs until the next show or a dismiss cancels it.
            while (true) {
                val width = ScreenUtils.getScreenWidth()
                // Only width is compared: for example, 1080 wide becoming 2340 wide triggers an
                // update and isLandscape turns true, while a change in height alone goes
                // unnoticed.
                if (screenWidth != width) {
                    EasyFloat.updateFloat(pageName)
                    screenWidth = width
                    screenHeight = ScreenUtils.getScreenHeight()
                    onLandscapeChanged(isLandscape())
                }
                delay(1000L)
            }
        }
    }

    abstract val pageName: String

    /**
     * Reads the system auto-rotate setting; a missing value counts as 0, so it reads as off.
     */
    protected fun isAutoRotateEnabled(): Boolean {
        return Settings.System.getInt(
            Utils.getApp().contentResolver,
            Settings.System.ACCELEROMETER_ROTATION,
            0
        ) == 1
    }

    protected val sidePattern: SidePattern
        get() {
            val autoStick by Preference("Pha7ohfaopei", true)
            // Chosen on each access: true selects RESULT_HORIZONTAL, false selects DEFAULT.
            if (autoStick) {
                return SidePattern.RESULT_HORIZONTAL
            } else {
                return SidePattern.DEFAULT
            }
        }

    /**
     * Uses the size last recorded by the poll, not a live reading.
     */
    protected fun isLandscape(): Boolean = screenWidth > screenHeight

    open fun onLandscapeChanged(isLandscape: Boolean) = Unit
}
