/*
 * Thin persistence layer for calendar events over the shared ObjectBox box. Every write goes
 * through put, which refreshes the update time before saving.
 */
package com.briverex.itime.db.repository

import com.briverex.itime.bean.CalendarEvent
import com.briverex.itime.db.DBBox
import org.joda.time.DateTime

object CalendarEventRepository {

    fun put(calendarEvent: CalendarEvent): Long {
        // Stamped on each save, inserts and updates alike, so updateAt always reflects the latest
        // put.
        calendarEvent.updateAt = DateTime()
        return DBBox.calendarEventBox.put(calendarEvent)
    }

    fun get(id: Long): CalendarEvent? {
        return DBBox.calendarEventBox.get(id)
    }

    fun getAll(): MutableList<CalendarEvent> {
        return DBBox.calendarEventBox.query().build().find()
    }

    fun exists(id: Long): Boolean {
        // Ids below 1 count as absent without querying the box.
        if (id < 1) return false
        return DBBox.calendarEventBox.get(id) != null
    }

    fun count(): Long {
        return DBBox.calendarEventBox.count()
    }

    fun remove(id: Long) {
        DBBox.calendarEventBox.remove(id)
    }

    fun remove(event: CalendarEvent) {
        DBBox.calendarEventBox.remove(event)
    }

    fun removeAll() {
        return DBBox.calendarEventBox.removeAll()
    }

    fun findById(id: Long): CalendarEvent? {
        return DBBox.calendarEventBox.get(id)
    }
}
