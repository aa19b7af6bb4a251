/*
 * Shows a countdown to a Moment, formatted by a CountdownBuilder with fixed sizes, short units and
 * rounding to days. run() writes the built text and posts itself again on the view's handler.
 * onResume starts that chain and onPause removes pending posts, so whoever owns the view must call
 * both.
 */
package com.briverex.itime.ui.text

import android.content.Context
import android.util.AttributeSet
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.CountdownBuilder

class MomentTextView : FontTextView, Runnable, LifecycleListener {

    /**
     * Replaces the builder using the same settings, so the next run shows the new moment.
     */
    var moment: Moment = Moment()
        set(moment) {
            field = moment
            this.countdownBuilder = CountdownBuilder(context)
                .setMoment(moment)
                .setUnitSize(14)
                .setNumberSize(24)
                .setLabelSize(14)
                .setShortUnits(true)
                .setRoundToDay(true)
        }

    private var countdownBuilder: CountdownBuilder = CountdownBuilder(context)
        .setMoment(moment)
        .setUnitSize(14)
        .setShortUnits(true)
        .setNumberSize(24)
        .setLabelSize(14)
        .setRoundToDay(true)
    private val tickMillis = 1000L
    private val slowTickMillis = 60 * 1000L

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onPause() {
        // View.getHandler is null while the view is detached, so nothing is removed or posted
        // then.
        handler ?: return
        handler.removeCallbacks(this)
    }

    override fun onResume() {
        handler ?: return
        handler.post(this)
    }

    override fun run() {
        // A run still queued after detaching stops the chain here.
        handler ?: return
        text = countdownBuilder.build()
        val remaining = countdownBuilder.getRemaining()
        // The view is only rescheduled when years, months, weeks and days are all 0; otherwise this run is the
        // last one until onResume posts again.
        if (remaining.years == 0 &&
            remaining.months == 0 &&
            remaining.weeks == 0 &&
            remaining.days == 0
        ) {
            // Tick every 1000 ms when hours are 0 and minutes at most 1, otherwise every 60 000 ms.
            if (remaining.hours == 0 &&
                remaining.minutes <= 1
            ) {
                // For example, 0 hours and 1 minute left gives one update per second, while 0
                // hours and 5 minutes gives one per minute.
                handler.postDelayed(this, tickMillis)
            } else {
                handler.postDelayed(this, slowTickMillis)
            }
        }
    }
}
