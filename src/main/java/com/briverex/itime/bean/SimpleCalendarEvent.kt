/*
 * Mutable calendar event made of a name, start time, optional note, all-day flag and optional
 * rrule string. Equality and hashing use the same three fields, name, note and startTime.
 * timeString picks a date-only or date-with-time rendering based on allDay.
 */
package com.briverex.itime.bean

import com.briverex.itime.util.formatDateWithTime
import java.util.Objects
import org.joda.time.DateTime

class SimpleCalendarEvent(var name: String, var startTime: DateTime) {
    var note: String? = null

    var allDay = false
    var rrule: String? = null
    /**
     * Equality uses name, note and startTime only; events differing just in allDay or rrule
     * compare equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as SimpleCalendarEvent
        return name == that.name &&
                note == that.note &&
                startTime == that.startTime
    }

    /**
     * All-day events render only the local date in ISO yyyy-MM-dd form via LocalDate.toString().
     * Other events go through formatDateWithTime instead.
     */
    val timeString: String get() {
        return if (allDay) {
            startTime.toLocalDate().toString()
        } else {
            startTime.formatDateWithTime(true)
        }
    }

    /**
     * Hashes exactly the fields equals compares, so events that are equal also hash alike in sets
     * and maps.
     */
    override fun hashCode(): Int {
        return Objects.hash(name, note, startTime)
    }

    override fun toString(): String {
        return "SimpleCalendarEvent{" +
                "name='" + name + '\'' +
                ", note='" + note + '\'' +
                ", startTime=" + startTime +
                ", allDay=" + allDay +
                ", rrule='" + rrule + '\'' +
                '}'
    }
}
