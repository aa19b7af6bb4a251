package com.briverex.itime.util.ext

import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate

fun LocalDate.toStartDateTime(): DateTime = toDateTimeAtStartOfDay()

/** Hours and minutes, e.g. "2h 5min"; under an hour only the minutes. */
fun Duration.formatDuration(): String {
    val app = Utils.getApp()
    val hours = standardHours
    val minutes = standardMinutes % 60
    val text = "$minutes${app.getString(R.string.count_unit_minute)}"
    return if (hours > 0) "$hours${app.getString(R.string.count_unit_hours)} $text" else text
}

/** The target day with its weekday and, if set, its time. */
fun Moment.getFullDateText(): String {
    val text = StringBuilder(targetDate.formatDateWithWeekday(true))
    time?.let { text.append(" ").append(it.formatTime()) }
    return text.toString()
}

/** The text shared along with a moment: its date. */
fun Moment.getShareContent(): String = "${Utils.getApp().getString(R.string.date)}: ${getFullDateText()}"
