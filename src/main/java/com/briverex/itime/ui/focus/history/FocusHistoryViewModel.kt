/*
 * Exposes a read-only LiveData of pomodoro history for one scene; a caller sets sceneId first,
 * then loadHistory posts what the repository returns for it.
 */
package com.briverex.itime.ui.focus.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.briverex.itime.bean.PomodoroHistory
import com.briverex.itime.db.repository.PomodoroHistoryRepository

class FocusHistoryViewModel : ViewModel() {

    private val mutableHistory = MutableLiveData<List<PomodoroHistory>>()
    val history: LiveData<List<PomodoroHistory>> = mutableHistory

    /**
     * Stays -1 until a caller sets it, and loadHistory queries with whatever value it holds.
     */
    var sceneId: Long = -1

    fun loadHistory() {
        mutableHistory.postValue(
            PomodoroHistoryRepository.findBySceneIdWithOrder(sceneId)
        )
    }

    /**
     * Only removes the record from the repository; history keeps its old list until loadHistory
     * runs again.
     */
    fun deleteHistory(history: PomodoroHistory) {
        PomodoroHistoryRepository.remove(history)
    }

}
