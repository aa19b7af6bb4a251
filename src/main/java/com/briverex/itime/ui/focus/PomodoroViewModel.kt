package com.briverex.itime.ui.focus

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.briverex.itime.bean.PomodoroHistory
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import com.briverex.itime.db.repository.PomodoroSceneRepository

/** State of the focus screens: the clock, the settings, the shown scene and its histories of today. */
class PomodoroViewModel : ViewModel() {
  val clockWork: ClockWork = ClockWork.getInstance()
  val settings: PomoSettings get() = PomoSettings.getInstance()

  private val scene = MutableLiveData<PomodoroScene?>()
  val sceneLiveData: LiveData<PomodoroScene?> get() = scene

  private val today = MutableLiveData<List<PomodoroHistory>?>()

  fun setScene(value: PomodoroScene) {
    scene.value = value
  }

  fun updateScene(value: PomodoroScene) = setScene(value)

  /** Re-reads the scene after a session ended. */
  fun resetFor(sceneId: Long) {
    PomodoroSceneRepository.get(sceneId)?.let { setScene(it) }
  }

  /** The scene with [sceneId] while it is not deleted (an empty list once it is gone). */
  fun scenesOf(sceneId: Long): LiveData<List<PomodoroScene>> =
    PomodoroSceneRepository.liveData().map { list -> list.filter { it.id == sceneId } }

  fun historiesOf(sceneId: Long): LiveData<List<PomodoroHistory>> =
    PomodoroHistoryRepository.liveDataBySceneId(sceneId)

  fun reloadHistories(sceneId: Long) {
    today.postValue(PomodoroHistoryRepository.findTodayBySceneId(sceneId))
  }

  fun todayHistories(): LiveData<List<PomodoroHistory>?> = today
}
