package com.briverex.itime.ui.focus

/** A snapshot of the clock: status (0 running, 1 paused, 2 idle, 3 awaiting commit), work type, scene. */
data class FocusState(val status: Int, val workType: Int, val sceneId: Long) {
  companion object {
    fun idleState() = FocusState(2, 0, -1)

    fun currentState(): FocusState = ClockWork.getInstance().let { FocusState(it.status.get(), it.workType, it.sceneId) }
  }
}
