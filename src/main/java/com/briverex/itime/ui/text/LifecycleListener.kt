package com.briverex.itime.ui.text

/** A ticking view told when its screen pauses or resumes. */
interface LifecycleListener {
    fun onPause()
    fun onResume()
}
