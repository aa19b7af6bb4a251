/*
 * Sums the durations of pomodoro history entries into one Duration.
 */
package com.briverex.itime.util.ext

import com.briverex.itime.bean.PomodoroHistory
import org.joda.time.Duration

/**
 * 计算所有专注记录的总时长
 */
fun List<PomodoroHistory>.sumDurations(): Duration {
    // reduce throws on an empty list, so an empty list returns zero.
    return if (this.isEmpty()) {
        Duration.ZERO
    } else {
        this.map { it.duration }.reduce { acc, d -> acc.plus(d) }
    }
}
