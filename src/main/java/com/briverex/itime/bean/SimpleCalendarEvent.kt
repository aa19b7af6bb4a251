package com.briverex.itime.bean

import com.briverex.itime.util.formatDateWithTime
import java.util.Objects
import org.joda.time.c

class SimpleCalendarEvent(var name: String, var startTime: c) {
    var note: String? = null

    var isAllDay = false
    var rrule: String? = null
    /**
     * Equality uses name, note and startTime only; events differing just in isAllDay or rrule
     * compare equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Subclass instances never equal this class.
        if (o == null || javaClass != o.javaClass) return false
        val that = o as SimpleCalendarEvent
        return name == that.name &&
                note == that.note &&
                startTime == that.startTime
    }

    public fun getTimeString(): String {
        return if (isAllDay) {
            startTime.O1().toString()
        } else {
            formatDateWithTime(startTime, true)
        }
    }

    /**
     * Hashes the same three fields as equals, keeping the two consistent.
     */
    override fun hashCode(): Int {
        return Objects.hash(name, note, startTime)
    }

    override fun toString(): String {
        return "SimpleCalendarEvent{" +
                "name='" + name + '\'' +
                ", note='" + note + '\'' +
                ", startTime=" + startTime +
                ", allDay=" + isAllDay +
                ", rrule='" + rrule + '\'' +
                '}'
    }
}
