/*
 * Stores moment alarms in the ObjectBox alarm box, looks them up and hands their ring time to
 * AlarmScheduler. Lookups go either by the alarm's own momentId field or by following its moment
 * link to the moment's uuid. schedule reads the linked moment's next target time and moves it back
 * by the alarm's duration.
 */
package app.moment

import com.briverex.itime.bean.Alarm
import com.briverex.itime.bean.Alarm_
import com.briverex.itime.bean.Moment_
import com.briverex.itime.db.DBBox
import com.briverex.itime.util.AlarmScheduler
import com.briverex.itime.util.ext.getTargetDateTime
import io.objectbox.query.QueryBuilder

object AlarmRepository {

    fun findAll(): List<Alarm> = DBBox.alarmBox.all

    fun findById(id: Long): Alarm? = DBBox.alarmBox.get(id)

    fun save(alarm: Alarm) {
        DBBox.alarmBox.put(alarm)
    }

    fun insert(alarm: Alarm) = save(alarm)

    /**
     * When several alarms carry the same momentId, the first one the query finds is returned.
     */
    fun findByMomentId(momentId: Long): Alarm? =
        DBBox.alarmBox.query().equal(Alarm_.momentId, momentId).build().findFirst()

    /** Null for a moment not stored yet (null id). */
    fun getByMomentId(momentId: Long?): Alarm? = momentId?.let { findByMomentId(it) }

    fun findByMomentUuid(uuid: String): Alarm? {
        val builder = DBBox.alarmBox.query()
        // Follows the alarm's moment relation and matches the moment's uuid exactly, case
        // included.
        builder.link(Alarm_.moment).equal(Moment_.uuid, uuid, QueryBuilder.StringOrder.CASE_SENSITIVE)
        return builder.build().findFirst()
    }

    fun deleteByMomentId(momentId: Long) {
        // Removes every alarm with that momentId, not only the first.
        DBBox.alarmBox.query().equal(Alarm_.momentId, momentId).build().remove()
    }

    /** Sets the alarm to ring `duration` before its moment's next target time, if that is still ahead. */
    fun schedule(alarm: Alarm) {
        // An alarm with no linked moment is never scheduled.
        val moment = alarm.moment.target ?: return
        // For example, a target of 10:00 and a duration of 30 minutes gives 9:30.
        val time = moment.getTargetDateTime().minus(alarm.duration).millis
        // At 9:45 that 9:30 time is already past, so nothing is scheduled. A null content is sent
        // as an empty string.
        if (time > System.currentTimeMillis()) AlarmScheduler.scheduleExactAlarm(alarm.id, time, alarm.content ?: "")
    }

    fun deleteAll() = DBBox.alarmBox.removeAll()

    fun deleteAllAlarms() = deleteAll()
}
