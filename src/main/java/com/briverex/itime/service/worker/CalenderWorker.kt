/*
 * Mirrors stored calendar-event records into the Android calendar provider. doWork runs
 * updateCalendar only when WorkUtils.hasCalendarEvents() is true. updateCalendar checks
 * permissions and the calendar id, then walks every record. A record whose moment is gone or
 * soft-deleted loses its provider event and is removed; one without an event id gets a new event;
 * the rest are saved in place, or recreated when the save returns zero. After each create or
 * in-place save, syncAlarm makes the event's reminder match the moment's alarm.
 */
package com.briverex.itime.service.worker

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import android.util.Log
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.bean.CalendarEvent
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.repository.CalendarEventRepository
import com.briverex.itime.util.CalendarHelper
import com.briverex.itime.util.WorkUtils
import app.moment.AlarmRepository

class CalenderWorker(val context: Context, workerParameters: WorkerParameters) : BaseWorker(context, workerParameters) {

    val tag = "CalenderWorker"

    /**
     * The record is stored and its reminder synced only when CalendarHelper returns an id; a null
     * insert writes nothing and leaves eventId as it was.
     */
    private fun createCalendarEvent(event: CalendarEvent, moment: Moment) {
        CalendarHelper.insertEvent(context, moment).also {
            if (it != null) {
                event.eventId = it
                CalendarEventRepository.put(event)
                syncAlarm(context, it, moment)
            }
        }
    }

    /**
     * Reminder rows are matched by event id. With no alarm for the moment, all reminders of the
     * event are deleted. Otherwise a row with the alarm's duration in minutes and the alert method
     * is updated if any already exist, or inserted if none do.
     */
    private fun syncAlarm(context: Context, eventID: Long, moment: Moment) {
        val alarmItem = AlarmRepository.findByMomentId(moment.id)
        // 删除提醒
        if (alarmItem == null) {
            context.contentResolver.delete(CalendarContract.Reminders.CONTENT_URI, "event_id=?",
                    arrayOf(eventID.toString()))
        } else {
            // 更新提醒
            val resolver = context.contentResolver

            // 查询提醒是否存在
            val cursor = resolver.query(CalendarContract.Reminders.CONTENT_URI, arrayOf(CalendarContract.Reminders._ID), CalendarContract.Reminders.EVENT_ID + "=?", arrayOf(eventID.toString()), null)

            // 更新参数
            val minutes = alarmItem.duration.standardMinutes
            val values = ContentValues()
            values.put(CalendarContract.Reminders.MINUTES, minutes)
            values.put(CalendarContract.Reminders.EVENT_ID, eventID)
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)

            // A null cursor counts as no existing reminder, so a new one is inserted.
            if (cursor != null && cursor.count > 0) {
                // 更新提醒
                LogUtils.i("Update Alert:" + moment.name + "," +
                        alarmItem.content + "," +
                        minutes)
                context.contentResolver.update(CalendarContract.Reminders.CONTENT_URI, values,
                        CalendarContract.Reminders.EVENT_ID + "=?", arrayOf(eventID.toString()))

            } else {
                // 创建提醒
                LogUtils.i("Create Alert:" + moment.name + "," +
                        alarmItem.content + "," +
                        minutes)
                context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values)
            }
            cursor?.close()

        }
    }

    /**
     * Returns before touching any record when either permission is missing or the calendar id is
     * below 1; the id is only checked here, not passed on.
     */
    private fun updateCalendar() {
        if (!CalendarHelper.hasReadPermission(context) || !CalendarHelper.hasWritePermission(context)) {
            LogUtils.i(tag, "ERROR ON UPDATING CALENDAR: MISSING PERMISSION")
            return
        }
        CalendarHelper.getOrCreateCalendarId(context).also { calID ->
            if (calID < 1) {
                LogUtils.i(tag, "日历ID有误：" + calID)
                return
            }
        }
        val eventList = CalendarEventRepository.getAll()
        Log.i(tag, "UPDATING CALENDAR, SIZE:" + eventList.size)
        eventList.forEach {
            val moment = it.moment.target
            if (moment == null || moment.deleteAt != null) {
                // 如果不存在 或者 已删除
                it.eventId?.let { eventId -> CalendarHelper.deleteEvent(context, eventId) }
                CalendarEventRepository.remove(it)
            } else {
                if (it.eventId == null) {
                    createCalendarEvent(it, moment)
                } else {
                    // A result of 0 means the event was not updated, so the old event is deleted
                    // and a new one is created from the same record. Any other result keeps the
                    // event and only resyncs its reminder.
                    when (CalendarHelper.saveEventToCalendar(context, it)) {
                        0 -> {
                            // 日历未更新，重新创建日历事件
                            LogUtils.i("RENEW CALENDAR EVENT:" + moment.name)
                            CalendarHelper.deleteEvent(context, it.eventId!!)
                            CalendarEventRepository.remove(it)
                            createCalendarEvent(it, moment)
                        }
                        else -> {
                            // 只更新 alert
                            syncAlarm(context, it.eventId!!, moment)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports success even when updateCalendar returned early for missing permission or a bad
     * calendar id.
     */
    override fun doWork(): Result {
        if (WorkUtils.hasCalendarEvents()) {
            updateCalendar()
        }
        return Result.success()
    }
}
