package com.briverex.itime.ui.text

import android.content.Context
import android.os.Handler
import android.os.Looper

/** The running milliseconds of a countdown, redrawn every frame while resumed. */
class CountdownMillsItem(context: Context) : CountdownItem(context), Runnable, LifecycleListener {
    private val handler = Handler(Looper.getMainLooper())

    init {
        unitView.text = "ms"
    }

    /** Fixes the width to three digits so the ticking value does not shift its neighbours. */
    fun fixWidth() {
        layoutParams.width = measureWidth("000").toInt() + paddingStart + paddingEnd
        requestLayout()
    }

    override fun run() {
        setValue("%03d".format(System.currentTimeMillis() % 1000))
        handler.postDelayed(this, 16L)
    }

    override fun onPause() = handler.removeCallbacks(this)

    override fun onResume() {
        handler.removeCallbacks(this)
        handler.post(this)
    }
}
