/*
 * Builds a calendar event row from its constructor values and writes it to the Android calendar
 * provider through the context's content resolver. The contentValues getter maps each property to
 * an Events column. Insert and update both send that map: insert posts it to the events table, and
 * update sends it to the URI of one event id. The existence check is passed to
 * CalendarExistenceChecker with the events URI and id column.
 */
package com.briverex.itime.util.calendar

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import com.blankj.utilcode.util.LogUtils
import theme.AppColors
import java.util.TimeZone

/**
 * Defaults give a 15-minute event (an RFC 5545 duration) in the device's time zone, shown as free
 * and with no alarm.
 */
class CalendarEventRecord(
    val calendarId: Long,
    val title: String,
    val description: String,
    val dtStart: Long,
    val duration: String = "PT15M",
    val hasAlarm: Int = 0,
    val timezone: String = TimeZone.getDefault().id,
    val availability: Int = CalendarContract.Events.AVAILABILITY_FREE,
    val eventColor: Int = AppColors.defaultEventColor,
    val allDay: Boolean = false,
) {

    /**
     * A new ContentValues is built on every read, so insert and update each get their own
     * instance.
     */
    val contentValues: ContentValues
        get() {
            val contentValues = ContentValues()
            contentValues.put(CalendarContract.Events.TITLE, title)
            contentValues.put(CalendarContract.Events.DTSTART, dtStart)
            contentValues.put(CalendarContract.Events.DURATION, duration)
            contentValues.put(CalendarContract.Events.CALENDAR_ID, calendarId)
            contentValues.put(CalendarContract.Events.DESCRIPTION, description)
            contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, timezone)
            contentValues.put(CalendarContract.Events.HAS_ALARM, hasAlarm)
            contentValues.put(CalendarContract.Events.AVAILABILITY, availability)
            contentValues.put(CalendarContract.Events.EVENT_COLOR, eventColor)
            // ALL_DAY is written only when true, so an update with allDay false leaves the row's
            // stored value unchanged.
            if (allDay) contentValues.put(CalendarContract.Events.ALL_DAY, 1)
            return contentValues
        }

    /**
     * Returns the provider's new event id, or null when the insert yields no usable URI.
     */
    fun insert(context: Context): Long? {
        val uri =
                context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, contentValues)
        // -1 marks failure and survives a null URI or missing segment; otherwise the id is parsed
        // from the last segment, e.g. .../events/42 gives 42.
        var index = -1L
        if (uri != null && uri.lastPathSegment != null) {
            index = uri.lastPathSegment?.toLong() ?: -1
        }
        if (index == -1L) {
            LogUtils.d("eventID invalidate -1L")
            return null
        }
        return index
    }

    /**
     * Every column in the map is overwritten on the row for eventId; the result is the provider's
     * count of changed rows, so 0 means nothing matched.
     */
    fun update(context: Context, eventId: Long): Int {
        val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
        return context.contentResolver.update(uri, contentValues, null, null)

    }

    companion object {
        fun checkEventExists(context: Context, eventId: Long): Boolean {
            return CalendarExistenceChecker.exists(
                context,
                eventId,
                CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events._ID
            )
        }
    }
}
