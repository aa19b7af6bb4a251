package com.briverex.itime.db.repository

import com.briverex.itime.bean.PomodoroHistory
import com.briverex.itime.bean.PomodoroHistory_
import com.briverex.itime.db.DBBox
import io.objectbox.Box
import io.objectbox.android.ObjectBoxLiveData
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate

object PomodoroHistoryRepository {
    private val box: Box<PomodoroHistory>
        get() = DBBox.pomodoroHistoryBox

    /**
     * Returns all pomodoro history records.
     *
     * @param useGetAll If `true`, reads them with [Box.getAll]; otherwise with an unfiltered query.
     */
    fun all(useGetAll: Boolean = false): List<PomodoroHistory> {
        // Both paths return every record unfiltered, in no requested order.
        if (useGetAll) {
            return box.all
        }
        return box.query().build().find()
    }

    /**
     * Save the given PomodoroHistory and optionally mark it for synchronization.
     *
     * If the history has no finish time, it is set to the current time.
     *
     * @param needSync If `true`, marks the history as pending synchronization; if `false`, marks it as not pending.
     */
    fun save(history: PomodoroHistory, needSync: Boolean = true) {
        // finishTime is filled only when missing; an existing value is kept.
        val now = DateTime.now()
        if (history.finishTime == null) {
            history.finishTime = now
        }
        // needSync is overwritten on every save. The default of true re-marks an already synced
        // record as pending.
        history.needSync = needSync
        // ObjectBox inserts when the id is 0 and otherwise updates the record with that id.
        box.put(history)
    }

    /**
 * Remove all pomodoro history records from the repository.
 */
fun clear() = box.removeAll()

    /**
 * Checks whether a PomodoroHistory record with the given identifier exists.
 *
 * @param id The identifier of the PomodoroHistory to check for existence.
 * @return `true` if a record with the specified id exists, `false` otherwise.
 */
fun exists(id: Long) = box.query().equal(PomodoroHistory_.id, id).build().count() > 0

    /**
     * Finds pomodoro histories associated with the specified scene id ordered by descending start time.
     *
     * @param sceneId The scene id to filter histories by.
     * @return A list of PomodoroHistory for the given sceneId, ordered by startTime descending.
     */
    fun findBySceneId(sceneId: Long) = box.query().equal(PomodoroHistory_.sceneId, sceneId).orderDesc(PomodoroHistory_.startTime).build().find()

    /**
     * Retrieves pomodoro histories for the specified scene ordered by descending start time.
     *
     * @param sceneId The identifier of the scene to filter histories by.
     * @return A list of PomodoroHistory for the given scene ordered by start time descending.
     */
    fun findBySceneIdWithOrder(sceneId: Long) = box.query().equal(PomodoroHistory_.sceneId, sceneId).orderDesc(PomodoroHistory_.startTime).build().find()

    /**
     * Finds all pomodoro histories that require synchronization.
     *
     * @return A list of PomodoroHistory entries where `needSync` is `true`.
     */
    fun findNeedSync() = box.query().equal(PomodoroHistory_.needSync, true).build().find()

    /**
     * Returns pomodoro history records whose start time falls within the current week for the given scene.
     *
     * @param sceneId The identifier of the scene to filter histories by.
     * @return A list of PomodoroHistory that started within the current week and are associated with `sceneId`.
     */
    fun findThisWeekBySceneId(sceneId: Long): MutableList<PomodoroHistory> {
        val now = LocalDate.now()
        val startDate = now.withDayOfWeek(DateTimeConstants.MONDAY)
        val endDate = now.withDayOfWeek(DateTimeConstants.SUNDAY).plusDays(1)
        // Conditions added to one builder are combined with AND, so records must match both the
        // time range and the scene.
        return with(box.query()) {
            // ObjectBox between includes both bounds, so a record starting exactly at the upper
            // bound is returned.
            between(PomodoroHistory_.startTime, startDate.toDateTimeAtStartOfDay().millis, endDate.toDateTimeAtStartOfDay().millis)
            equal(PomodoroHistory_.sceneId, sceneId)
            build()
        }
            .find()
    }

    /**
     * Retrieve pomodoro history entries for the specified scene that occurred today.
     *
     * @param sceneId The identifier of the scene to filter pomodoro histories by.
     * @return A list of PomodoroHistory objects whose startTime falls within today for the given sceneId.
     */
    fun findTodayBySceneId(sceneId: Long): MutableList<PomodoroHistory> {
        val now = LocalDate.now()
        val endDate = now.plusDays(1)
        return with(box.query()) {
            // Both bounds are inclusive here as well.
            between(PomodoroHistory_.startTime, now.toDateTimeAtStartOfDay().millis, endDate.toDateTimeAtStartOfDay().millis)
            equal(PomodoroHistory_.sceneId, sceneId)
            build()
        }
            .find()
    }

    /**
     * Retrieve a PomodoroHistory by its identifier.
     *
     * @param id The identifier of the record to retrieve.
     * @return The PomodoroHistory with the specified id, or `null` if no such record exists.
     */
    fun get(id: Long): PomodoroHistory? = box.get(id)

    /**
     * Create a LiveData stream of PomodoroHistory entries for the specified scene.
     *
     * @param sceneId The identifier of the scene to filter pomodoro histories.
     * @return An ObjectBoxLiveData that emits PomodoroHistory items associated with the given sceneId.
     */
    fun liveDataBySceneId(sceneId: Long): ObjectBoxLiveData<PomodoroHistory> {
        // The LiveData re-runs this query and emits a fresh list whenever the box changes while it
        // is observed. It has no time filter.
        val query = box.query().equal(PomodoroHistory_.sceneId, sceneId).build()
        return ObjectBoxLiveData(query)
    }

    /**
     * Removes the given PomodoroHistory from the repository.
     *
     * @param history The PomodoroHistory object to remove.
     */
    fun remove(history: PomodoroHistory) {
        box.remove(history)
    }

    /**
     * Removes the pomodoro history entry with the given id.
     *
     * @param id The identifier of the PomodoroHistory to remove.
     */
    fun removeById(id: Long) {
        // Removing an id with no record is a no-op; the returned Boolean is discarded.
        box.remove(id)
    }

    /**
     * Removes all pomodoro history entries associated with the specified scene id.
     *
     * @param sceneId The identifier of the scene whose history entries should be removed.
     */
    fun removeBySceneId(sceneId: Long) = box.query().equal(PomodoroHistory_.sceneId, sceneId).build().find()
        .forEach { remove(it) }
}
