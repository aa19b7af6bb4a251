/*
 * Creates, finds, lists and deletes a local calendar named after the app and reads and writes its
 * events through the Android Calendar provider. Most calendar-level calls run
 * getOrCreateCalendarId first, which looks the calendar up by name and inserts it when missing, so
 * a read such as queryEvents can also write. Events are built from a Moment by buildEventRecord
 * and handed to CalendarEventRecord for insert or update. Reads go through cursors whose column
 * positions are tied to fixed projections, either CALENDAR_PROJECTION or the inline array in
 * queryEvents.
 */
package com.briverex.itime.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.R
import com.briverex.itime.bean.CalendarEvent
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.SimpleCalendar
import com.briverex.itime.bean.SimpleCalendarEvent
import com.briverex.itime.db.repository.CalendarEventRepository
import com.briverex.itime.util.calendar.CalendarEventRecord
import com.briverex.itime.util.ext.getDetailedDateText
import com.briverex.itime.util.ext.getTargetDateTime
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.base.BaseDateTime
import theme.AppColors

@SuppressLint("Range")
object CalendarHelper {
    /**
     * Returns the object itself, so callers that use instance and callers that use CalendarHelper
     * directly reach the same state.
     */
    val instance get() = this

    fun deleteAppCalendar(context: Context) = deleteCalendar(context)


    /**
     * Inserts a local, visible, fully privileged calendar whose name, account and owner are all
     * calendarName, and returns its new row id, or -1 when the provider returns no URI.
     */
    fun createCalendar(
            context: Context,
            calendarName: String = getAppCalendarName(context)
    ): Int {
        val tz = TimeZone.getDefault()
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, calendarName)
            put(CalendarContract.Calendars.ACCOUNT_NAME, calendarName)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarName)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_COLOR, AppColors.E0)
            put(
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                    CalendarContract.Calendars.CAL_ACCESS_ROOT
            )
            put(CalendarContract.Calendars.SYNC_EVENTS, 0)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, tz.id)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, calendarName)
            put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)
        }

        // The Calendar provider accepts new calendar rows only from a sync adapter, so the URI
        // carries CALLER_IS_SYNCADAPTER together with the account name and type, which must match
        // the values above.
        var uri = CalendarContract.Calendars.CONTENT_URI
        uri = uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendarName)
                .appendQueryParameter(
                        CalendarContract.Calendars.ACCOUNT_TYPE,
                        CalendarContract.ACCOUNT_TYPE_LOCAL
                )
                .build()

        val result = context.contentResolver.insert(uri, values) ?: return -1
        return ContentUris.parseId(result).toInt()
    }

    @SuppressLint("MissingPermission")
    fun getCalendarCount(context: Context): Int {
        var count = 0
        // Counts every calendar the provider exposes, not just the app's own one; a null cursor
        // leaves the count at 0.
        context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, null, null, null)?.apply {
            count = this.count
            close()
        }
        return count
    }

    @SuppressLint("MissingPermission")
    fun listCalendars(context: Context): List<SimpleCalendar> {
        val res = mutableListOf<SimpleCalendar>()
        context.contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI,
                CALENDAR_PROJECTION,
                null,
                null,
                null
        )?.apply {
            // The index constants are positions in CALENDAR_PROJECTION, so the name read here is
            // the display name at position 2.
            while (moveToNext()) {
                val id = getInt(ID_COLUMN_INDEX)
                val name = getString(NAME_COLUMN_INDEX)
                res.add(SimpleCalendar(id, name))
            }
            close()
        }
        return res
    }

    fun listEvents(context: Context): List<SimpleCalendarEvent> {
        return queryEvents(context)
    }

    /**
     * The default argument resolves or creates the app calendar before querying. Only events whose
     * start is strictly after the current instant are returned.
     */
    fun queryEvents(context: Context, calendarId: Int = getOrCreateCalendarId(context)): List<SimpleCalendarEvent> {
        val now: BaseDateTime = DateTime()
        val events = mutableListOf<SimpleCalendarEvent>()
        val cursor = context.contentResolver.query(CalendarContract.Events.CONTENT_URI,
                arrayOf(
                        "calendar_id",
                        "title",
                        "description",
                        "dtstart",
                        "eventLocation",
                        "allDay",
                        "rrule"
                ),
                "${CalendarContract.Events.DTSTART} > ? and ${CalendarContract.Events.CALENDAR_ID} = ?",
                arrayOf(now.millis.toString(), calendarId.toString()), null
        ) ?: return events

        // Walks the rows by position; an empty cursor gives count 0, so the loop body never runs.
        cursor.moveToFirst()
        val count = cursor.count
        for (i in 0 until count) {
            // Positions 1, 2, 4 and 6 refer to the inline projection above: title, description,
            // eventLocation and rrule.
            val title = cursor.getString(1)
            // dtstart is read as a string and parsed to epoch milliseconds before being wrapped in
            // a DateTime.
            val startTime = DateTime(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTSTART)).toLong())
            val event = SimpleCalendarEvent(title!!, startTime)
            // contains relies on SimpleCalendarEvent equality, so a row equal to one already
            // collected is skipped and its details are never read.
            if (!events.contains(event)) {
                val description = cursor.getString(2)
                val location = cursor.getString(4)
                val rrule = cursor.getString(6)
                val allDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.ALL_DAY))
                // The note joins description and location. For example, description "Dinner" with
                // location "Home" gives "Dinner", a newline, then the location label followed by
                // "Home". A location alone gets no leading newline, and when both are empty the
                // note is the empty string.
                val noteBuilder = StringBuilder()
                if (!TextUtils.isEmpty(description)) {
                    noteBuilder.append("${description}")
                }
                if (!TextUtils.isEmpty(location)) {
                    if (!TextUtils.isEmpty(description)) {
                        noteBuilder.append("\n")
                    }
                    noteBuilder.append("${context.getString(R.string.location)}${location}")
                }
                // The provider stores allDay as an integer, and only the value 1 counts as true.
                event.allDay = allDay == 1
                event.note = noteBuilder.toString()
                event.startTime = startTime
                // rrule is set only when the row has a non-empty rule, so a non-repeating event
                // keeps the event's own default.
                if (!rrule.isNullOrEmpty()) {
                    event.rrule = rrule
                }

                events.add(event)
                LogUtils.d(event)
            }
            cursor.moveToNext()
        }
        cursor.close()
        return events
    }


    /**
     * Returns the _ID of the first calendar whose NAME equals calendarName, or -1 when none
     * matches or the cursor is null. The break makes the first row win when several calendars
     * share a name.
     */
    private fun findCalendarIdByName(
            context: Context,
            calendarName: String
    ): Int {
        var id = -1
        context.contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI, arrayOf(
                CalendarContract.Calendars.NAME,
                CalendarContract.Calendars._ID
        ),
                "${CalendarContract.Calendars.NAME} = ?", arrayOf(calendarName), null
        )?.apply {
            while (moveToNext()) {
                id = getInt(getColumnIndex(CalendarContract.Calendars._ID))
                break
            }
            close()
        }
        return id
    }

    fun getAppCalendarName(context: Context): String {
        return context.getString(R.string.app_name)
    }

    fun getProjection(): Array<String> {
        return CALENDAR_PROJECTION
    }

    /**
     * The result is -1 only when the lookup finds nothing and createCalendar's insert also returns
     * no URI.
     */
    fun getOrCreateCalendarId(context: Context): Int {
        val calendarName = getAppCalendarName(context)
        var res = findCalendarIdByName(context, calendarName)

        if (res == -1) {
            res = createCalendar(context, calendarName)
        }
        return res
    }

    /**
     * Both READ_CALENDAR and WRITE_CALENDAR must be granted.
     */
    fun hasCalendarPermissions(context: Context): Boolean {
        return hasWritePermission(context) && hasReadPermission(context)
    }

    fun hasReadPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CALENDAR
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasWritePermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_CALENDAR
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 插入一个纪念日事件
     * @param context Context 上下文
     * @param moment Moment? 纪念日
     * @return Long? ContentProvider ContentId
     */
    fun insertEvent(
            context: Context,
            moment: Moment?
    ): Long? {
        // Returns null without touching the provider when there is no moment or write permission
        // is missing. Otherwise it returns the result of insert.
        if (moment == null) return null
        if (!hasWritePermission(context)) return null //未获取写权限，不进行写操作
        // This can create the app calendar as a side effect, so a first insert also sets up the
        // calendar.
        val calendarId = getOrCreateCalendarId(context)
        val record = buildEventRecord(context, moment, calendarId.toLong())
        return record.insert(context)
    }

    private fun calendarExists(context: Context, id: Int): Boolean {
        var count = 0
        val cursor = context.contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION,
                "${CalendarContract.Calendars._ID} = ?", arrayOf(id.toString()), null
        )
        if (cursor != null) {
            count = cursor.count
            cursor.close()
        }
        return count > 0
    }

    private fun buildEventRecord(
            context: Context,
            moment: Moment,
            calendarId: Long
    ): CalendarEventRecord {
        // The event title comes from the moment's countdown text, rounded to whole days and
        // including the moment's name.
        val nameBuilder = CountdownBuilder(context)
                .setMoment(moment)
                .setRoundToDay(true)
                .setShowName(true)
                .build()
        // The description starts with the date label and the moment's detailed date. A second line
        // with the note label is added only for a non-empty note.
        val builder = StringBuilder()
                .append(context.getString(R.string.date))
                .append(": ${moment.getDetailedDateText()}")
        if (!TextUtils.isEmpty(moment.note)) {
            builder.append("\n${context.getString(R.string.note)}: ${moment.note}")
        }

        val description = builder.toString()

        // A moment without a time becomes an all-day event on its solar date. One with a time uses
        // getTargetDateTime.
        val startTime: BaseDateTime = if (moment.time == null) {
            val date = moment.solarDate
            // The start is 09:00 in the default zone on the solar date, and the record is still
            // flagged as all-day.
            DateTime(date.year, date.monthOfYear, date.dayOfMonth, 9, 0)
        } else moment.getTargetDateTime()
        // allDay repeats the same null-time test that chose the start, so the flag and the start
        // always come from the same branch.
        return CalendarEventRecord(calendarId, nameBuilder.toString(), description, startTime.millis, allDay = moment.time == null)
    }

    /**
     * Deletes each provider event whose id is stored in the repository; the repository rows
     * themselves are not touched here.
     */
    fun removeAllEvents(context: Context) {
        CalendarEventRepository.getAll().forEach {
            deleteEvent(context, it.eventId!!)
        }
    }

    /**
     * Looks the calendar up by name and deletes it by _ID. When the lookup returns -1, meaning not
     * found, nothing is deleted.
     */
    fun deleteCalendar(context: Context, calendarName: String = getAppCalendarName(context)) {
        val id = findCalendarIdByName(context, calendarName)
        if (id > 0) {
            context.contentResolver.delete(
                    CalendarContract.Calendars.CONTENT_URI,
                    "${CalendarContract.Calendars._ID} = ?", arrayOf(id.toString())
            )
        }
    }

    /**
     * Returns the provider's count of deleted rows. It returns 0 without a call when the id is
     * null or either calendar permission is missing.
     */
    fun deleteEvent(context: Context, eventId: Long?): Int {
        if (eventId == null) return 0
        if (!hasCalendarPermissions(context)) return 0
        LogUtils.d("Remove calendar event:${eventId}")
        return context.contentResolver.delete(
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                null,
                null
        )
    }

    /**
     * Opens the event in whatever activity handles ACTION_VIEW for its provider URI.
     */
    fun openEvent(context: Context, eventId: Long) {
        val calendarEventUri: Uri =
                CalendarContract.Events.CONTENT_URI
        val eventUri = ContentUris
                .withAppendedId(calendarEventUri, eventId)
        val intent = Intent(Intent.ACTION_VIEW)
                .setData(eventUri)
        context.startActivity(intent)
    }

    /**
     * Rewrites an existing provider event from the linked moment and returns the update result. It
     * returns 0 when there is no moment link, the link's target is null, or the calendar id is
     * below 1.
     */
    fun saveEventToCalendar(
            context: Context,
            calendarEvent: CalendarEvent
    ): Int {
        if (calendarEvent.moment == null) return 0
        val moment = calendarEvent.moment!!.target ?: return 0
        val calendarId = getOrCreateCalendarId(context)
        if (calendarId < 1) {
            return 0
        }
        val eventRecord = buildEventRecord(context, moment, calendarId.toLong())
        return eventRecord.update(context, calendarEvent.eventId!!)
    }

    /**
     * 日历查询使用的projection
     */
    private val CALENDAR_PROJECTION = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT
    )

    /**
     * Positions in CALENDAR_PROJECTION; reordering that array changes what listCalendars reads.
     */
    private const val ID_COLUMN_INDEX = 0
    /**
     * Position 2 is CALENDAR_DISPLAY_NAME, not ACCOUNT_NAME.
     */
    private const val NAME_COLUMN_INDEX = 2
}
