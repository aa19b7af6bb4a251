package app.moment

import com.briverex.itime.bean.TimeSpan
import com.briverex.itime.bean.TimeSpan_
import com.briverex.itime.db.DBBox

/** The time-usage sessions (TimeSpan) of moments; they go when their moment is removed. */
object TimeSpanRepository {

    fun findAll(): List<TimeSpan> = DBBox.timeSpanBox.all

    fun findByMomentId(momentId: Long): List<TimeSpan> =
        DBBox.timeSpanBox.query().equal(TimeSpan_.momentId, momentId).build().find()

    fun save(timeSpan: TimeSpan) {
        DBBox.timeSpanBox.put(timeSpan)
    }

    fun delete(timeSpan: TimeSpan) {
        DBBox.timeSpanBox.remove(timeSpan)
    }

    /** A moment was removed: its sessions go with it. */
    fun deleteByMomentId(momentId: Long) {
        DBBox.timeSpanBox.query().equal(TimeSpan_.momentId, momentId).build().remove()
    }

    fun clear() = DBBox.timeSpanBox.removeAll()
}
