/*
 * Coordinates moment changes that reach beyond the database: notifications, calendar events, the
 * running focus timer, the overlay, alarms, labels and background sync. deleteMomentWithData is
 * the main path. It tears those links down, hands the row to MomentRepository to be archived or
 * soft-deleted, then schedules a sync. The other members forward to the repository or rebuild
 * periodic moments whose date has passed.
 */
package app.moment

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.CalendarEventRepository
import com.briverex.itime.service.PomodoroService
import com.briverex.itime.ui.focus.ClockWork
import com.briverex.itime.ui.overlap.CountdownOverlap
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.CalendarHelper
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.NotificationUtils
import com.briverex.itime.service.worker.sync.SyncScheduler

object MomentService {

    fun saveMoment(moment: Moment) {
        MomentRepository.saveMoment(moment)
    }

    /**
     * Only moments whose solarDateTime is already in the past are passed to CountdownBuilder,
     * synchronously. The returned list still contains every periodic moment, including those left
     * untouched.
     */
    fun rescheduleEndedPeriodic(): List<Moment> {
        val moments = MomentRepository.findPeriodic()
        moments.forEach {
            if (it.solarDateTime.isBeforeNow) {
                CountdownBuilder(Utils.getApp())
                    .setMoment(it)
                    .buildSync()
            }
        }
        return moments
    }

    fun clearAll() {
        MomentRepository.deleteEverything()
        // deleteEverything leaves the time spans alone, so they are cleared here.
        TimeSpanRepository.clear()
    }

    /**
     * showNotification, showShortcut and expiryAction are cleared on the object before the
     * repository save, so the saved row carries them in both the archive and delete paths.
     */
    fun deleteMomentWithData(context: Context, moment: Moment, archive: Boolean = false) {
        LogUtils.d("删除计时：${moment.name}")
        val momentId = moment.id
        NotificationUtils.cancelNotification(context, momentId)
        removeCalendarEvent(context, momentId)
        val pomodoroId = ClockWork.getInstance().sceneId
        // The focus timer is stopped only when ClockWork's current scene id is this moment's id.
        if (pomodoroId == momentId) {
            PomodoroService.stop(context, momentId)
        }
        moment.showNotification = false
        moment.showShortcut = false
        val countdownOverlap = CountdownOverlap.getInstance()
        if (countdownOverlap.showingEventId == momentId) {
            countdownOverlap.clearAll()
        }
        moment.expiryAction = 0
        if (archive) {
            AnalyticsTracker.trackArchive(context, moment)
            MomentRepository.archiveMoment(moment)
        } else {
            // Labels are unlinked only on delete; archived moments keep their labels. attach binds
            // each label to the box so that put writes the changed moments relation.
            LabelRepository.findByMomentId(momentId).forEach {
                it.moments.removeById(momentId)
                val box = DBBox.labelBox
                box.attach(it)
                box.put(it)
            }
            MomentRepository.markDeleted(moment)
        }
        // Both paths cancel the moment's notification, drop its alarms and schedule a sync.
        NotificationUtils.cancelNotification(context, momentId)
        AlarmRepository.deleteByMomentId(momentId)
        SyncScheduler(context).schedule()
    }

    /**
     * Does nothing unless a mapping exists and loads as non-null. The event is deleted from the
     * device calendar first, then the mapping row is removed.
     */
    fun removeCalendarEvent(context: Context, momentId: Long) {
        if (CalendarEventRepository.exists(momentId)) {
            val calendarEvent = CalendarEventRepository.get(momentId)
            if (calendarEvent != null) {
                CalendarHelper.deleteEvent(context, calendarEvent.eventId)
                CalendarEventRepository.remove(momentId)
            }
        }
    }
}
