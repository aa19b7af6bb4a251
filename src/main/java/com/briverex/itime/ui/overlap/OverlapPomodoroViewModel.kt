package com.briverex.itime.ui.overlap

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.Utils
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.service.PomodoroService
import com.briverex.itime.ui.focus.ClockWork
import com.briverex.itime.ui.focus.FocusState
import com.briverex.itime.ui.focus.PomodoroSceneActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.Duration

class OverlapPomodoroViewModel : ViewModel(), ClockWork.Listener {

    private val sceneData = MutableLiveData<PomodoroScene>()
    private val timeStringData = MutableLiveData(ClockWork.getInstance().timeString)
    private val stateData = MutableLiveData(FocusState.idleState())
    private val statusData = MutableLiveData(ClockWork.getInstance().status.get())
    private val runningData = MutableLiveData(true)
    private var timerJob: Job? = null
    private var lastActionTime: Long = 0

    // Coroutine scope on the main dispatcher for the auto-hide timer
    private val viewModelScope = CoroutineScope(Dispatchers.Main)

    // Debounce time in milliseconds
    private val debounceMillis = 1000L

    /**
     * One shared window for restart, stop and toggle: a call within 1000 ms of the last accepted
     * one is dropped. For example, taps at 0 ms and 600 ms run only the first. lastActionTime starts
     * at 0, so the first call passes.
     */
    private fun runIfDebounced(action: () -> Unit) {
        val now = System.currentTimeMillis()
        if (now - lastActionTime > debounceMillis) {
            lastActionTime = now
            action()
        }
    }

    /**
     * Stopping refreshes the shown time and brings the controls back, cancelling any pending hide.
     */
    override fun onStopped() {
        syncState()
        timeStringData.postValue(ClockWork.getInstance().timeString)
        setRunning(true)
    }

    override fun onStarted(startAt: DateTime, workType: Int) {
        syncState()
    }

    /**
     * Ticks never cancel the pending job. Only setRunning clears timerJob, so one hide is
     * scheduled per visible period, not one per tick.
     */
    override fun onTick(time: String, progress: Float, workType: Int) {
        timeStringData.postValue(time)
        // While running, start a delayed hide unless one is already pending
        if (runningData.value == true && timerJob == null) {
            timerJob = viewModelScope.launch {
                delay(3000) // Wait for 3 seconds
                runningData.postValue(false) // Set runningData to false after 3 seconds
            }
        }
    }

    override fun onPaused(time: String, progress: Float, workType: Int) {
        syncState()
        timeStringData.postValue(time)
    }

    override fun onFinished(startAt: DateTime, endAt: DateTime, duration: Duration, workType: Int) {
        syncState()
    }

    fun dismissOverlay() {
        PomodoroOverlap.getInstance().hide()
    }

    val status: LiveData<Int> = statusData

    val state: LiveData<FocusState> = stateData

    fun getRunning(): LiveData<Boolean> {
        return runningData
    }

    fun getTimeString(): LiveData<String> {
        return timeStringData
    }

    fun restartService() {
        runIfDebounced {
            PomodoroService.restart(Utils.getApp(), scene.value!!.id!!)
        }
    }

    fun openSceneDetail() {
        val context = Utils.getApp()
        val intent = Intent(context, PomodoroSceneActivity::class.java)
        intent.putExtra("id", scene.value!!.id!!)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun stopService() {
        runIfDebounced {
            PomodoroService.drop(Utils.getApp(), scene.value!!.id!!)
        }
    }

    /**
     * While the controls are shown, a started timer hides them and an idle timer cycles to the
     * next scene, wrapping from last to first. While they are hidden, this call only reveals them.
     */
    fun switchScene() {
        if (runningData.value == true) {
            if (ClockWork.getInstance().isStarted) {
                setRunning(false)
            } else {
                val list = PomodoroSceneRepository.all()
                // With fewer than two scenes there is nothing to switch to.
                if (list.size <= 1) {
                    return
                }
                // If the current scene is not in the list, the loop ends at list.size and the wrap
                // picks the first scene. With three scenes and the current at index 2, index
                // becomes 3, then 0.
                var index = 0
                for (ps in list) {
                    if (ps.id == scene.value!!.id) {
                        break
                    }
                    index++
                }
                index++
                if (index >= list.size) {
                    index = 0
                }
                val ps = list[index]
                PomodoroOverlap.getInstance().selectScene(ps)
                ClockWork.getInstance().sceneId = ps.id!!
            }
        } else {
            setRunning(true)
        }
    }

    fun pauseTimer() {
        ClockWork.getInstance().pause()
    }

    /**
     * syncState runs inside the debounced block, so a dropped tap leaves every LiveData unchanged.
     */
    fun toggleTimer() {
        runIfDebounced {
            val work = ClockWork.getInstance()
            when {
                work.isTicking -> {
                    // If the timer is running, pause it
                    work.pause()
                }
                work.isPaused -> {
                    // If the timer is paused, resume it
                    work.resume()
                }
                else -> {
                    // Otherwise, start the timer for the first time
                    PomodoroService.start(
                        context = Utils.getApp(),
                        id = scene.value!!.id!!
                    )
                }
            }
            // Sync the state to update LiveData
            syncState()
        }
    }

    fun stopTimer() {
        ClockWork.getInstance().stop()
        // A count-up's stop already saves its record (onFinished), so only other kinds commit.
        if (ClockWork.getInstance().workType != 2) PomodoroService.commit(Utils.getApp(), scene.value!!.id!!, false)
    }

    val scene: LiveData<PomodoroScene> = sceneData

    fun getCurrentScene(): PomodoroScene {
        return sceneData.value!!
    }

    /**
     * Cancelling and nulling timerJob lets the next tick schedule a fresh three-second hide, so
     * each show restarts the countdown.
     */
    fun setRunning(running: Boolean) {
        runningData.postValue(running)
        // If a job is already running, cancel it
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * Adopts the clock's scene when it differs. A clock sceneId of 0 or below keeps the current
     * scene. getCurrentScene throws if no scene has been set yet.
     */
    fun syncState() {
        val work = ClockWork.getInstance()
        if (getCurrentScene().id != work.sceneId && work.sceneId > 0) {
            setScene(PomodoroSceneRepository.get(ClockWork.getInstance().sceneId)!!)
        }
        val currentStatus = work.status.get()
        statusData.postValue(currentStatus)
        // A status of 3 forces the controls visible and cancels any pending hide.
        if (currentStatus == 3) {
            setRunning(true)
        }
        stateData.postValue(FocusState.currentState())
    }

    fun setScene(scene: PomodoroScene) {
        sceneData.postValue(scene)
    }

}
