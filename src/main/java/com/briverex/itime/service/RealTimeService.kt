/*
 * Keeps the real-time widgets updating. A companion set holds the registered widget ids, and while
 * the service runs, a main-thread Runnable redraws each listed widget once per second through
 * MediumRealTimeWidgetHolder. The tick stops the service once the set is empty, and update redraws
 * at once and restarts the ticks.
 */
package com.briverex.itime.service

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.moment.WidgetRepository
import com.briverex.itime.widget.medium.MediumRealTimeWidgetHolder
import java.util.concurrent.ConcurrentHashMap

/** Redraws the countdown figures of the real-time 4x2 widgets every second while any is registered. */
class RealTimeService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            if (ids.isEmpty()) {
                stopSelf()
                return
            }
            refresh(this@RealTimeService)
            handler.postDelayed(this, 1000)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Removing any pending tick before posting keeps a single tick chain alive when start is
        // called more than once.
        handler.removeCallbacks(tick)
        handler.post(tick)
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * Backed by ConcurrentHashMap, so ids can be added from other threads while the
         * main-thread tick reads the set.
         */
        private val ids: MutableSet<Long> = ConcurrentHashMap.newKeySet()

        fun ids(): MutableCollection<Long> = ids

        fun start(context: Context) {
            context.startService(Intent(context, RealTimeService::class.java))
        }

        /** Draws the registered widgets once and keeps the ticks going. */
        fun update(context: Context) {
            refresh(context)
            if (ids.isNotEmpty()) start(context)
        }

        private fun refresh(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val holder = MediumRealTimeWidgetHolder.getInstance(context)
            // Iterating over a copy lets stale ids be removed from the live set inside the loop.
            ids.toList().forEach { id ->
                val widget = WidgetRepository.findById(id)
                // An id with no stored widget is dropped, so once every widget is gone the next
                // tick stops the service.
                if (widget == null) ids.remove(id) else holder.updateText(context, manager, widget)
            }
        }
    }
}
