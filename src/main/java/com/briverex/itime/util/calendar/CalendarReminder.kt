/*
 * Holds one reminder on a calendar event and moves it to and from the calendar provider's
 * reminders table. The contentValues getter feeds insert, which returns the new row id parsed from
 * the result URI. The companion object checks existence through CalendarExistenceChecker and reads
 * a stored reminder back into an instance.
 */
package com.briverex.itime.util.calendar

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import com.blankj.utilcode.util.LogUtils

/**
 * id stays -1 until the reminder is read from the provider; minutes defaults to 0 and method to an
 * alarm.
 */
class CalendarReminder(var eventId: Long, var minutes: Int = 0, var method: Int = CalendarContract.Reminders.METHOD_ALARM, var id: Long = -1) {

    /**
     * id is not written, so the provider assigns the row id on insert.
     */
    val contentValues: ContentValues
        get() {
            val contentValues = ContentValues()
            contentValues.put(CalendarContract.Reminders.MINUTES, minutes)
            contentValues.put(CalendarContract.Reminders.EVENT_ID, eventId)
            contentValues.put(CalendarContract.Reminders.METHOD, method)
            return contentValues
        }

    /**
     * Same id parsing as event insert: null URI or missing path segment gives null; otherwise the
     * last segment is the reminder id.
     */
    fun insert(context: Context): Long? {
        val uri =
                context.contentResolver
                        .insert(CalendarContract.Reminders.CONTENT_URI, contentValues)
        var index = -1L
        if (uri != null && uri.lastPathSegment != null) {
            index = uri.lastPathSegment?.toLong() ?: -1
        }
        if (index == -1L) {
            LogUtils.d("reminderID invalidate -1L")
            return null
        }
        return index
    }

    companion object {
        fun exists(context: Context, id: Long): Boolean {
            return CalendarExistenceChecker.exists(
                context,
                id,
                CalendarContract.Reminders.CONTENT_URI,
                CalendarContract.Reminders._ID
            )
        }

        /**
         * The lint check is silenced for getColumnIndex, which returns -1 for an absent column;
         * all four columns read here are in the projection.
         */
        @SuppressLint("Range")
        fun findById(context: Context, id: Long): CalendarReminder? {
            val contentResolver: ContentResolver = context.contentResolver
            val reminderUri: Uri = CalendarContract.Reminders.CONTENT_URI
            val projection =
                    arrayOf(
                            CalendarContract.Reminders.EVENT_ID,
                            CalendarContract.Reminders.MINUTES,
                            CalendarContract.Reminders.METHOD,
                            CalendarContract.Reminders._ID,
                    )
            val cursor: Cursor? =
                    contentResolver.query(reminderUri, projection, "_id =? ", arrayOf(id.toString()), null)
            // With at least one match, the first row is read into a reminder carrying its stored
            // id; no cursor or no match gives null.
            cursor?.let {
                if (it.count > 0) {
                    cursor.moveToNext()
                    val eventId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Reminders.EVENT_ID))
                    val minutes = cursor.getInt(cursor.getColumnIndex(CalendarContract.Reminders.MINUTES))
                    val method = cursor.getInt(cursor.getColumnIndex(CalendarContract.Reminders.METHOD))
                    val id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Reminders._ID))
                    val ret = CalendarReminder(eventId, minutes, method, id)
                    cursor.close()
                    return ret
                }
            }
            return null
        }
    }
}
