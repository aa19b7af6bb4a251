/*
 * Wraps ObjectBox access to Moment rows behind a singleton whose methods are nearly all
 * synchronized on the same object monitor. A row's state comes from two timestamps: deleteAt set
 * means deleted, only archivedAt set means archived, and neither set means active. Most finders
 * and counters filter on that pair. Soft changes (markDeleted, archiveMoment, markSynced) go
 * through saveMoment, which stamps updateAt. deleteByUuid and deleteAll remove rows outright and
 * also clear each moment's time spans through TimeSpanRepository. Many later members are thin
 * aliases that forward to these core operations.
 */
package app.moment

import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.Moment_
import com.briverex.itime.bean.TimeSpan
import com.briverex.itime.db.DBBox
import com.briverex.itime.util.ext.getTargetDateTime
import io.objectbox.android.ObjectBoxLiveData
import io.objectbox.query.QueryBuilder
import org.joda.time.DateTime
import org.joda.time.LocalDate

object MomentRepository {
    @Synchronized
    fun getAllMoments(): List<Moment> = DBBox.momentBox.all

    /**
     * Cycles through the active, non-TIME_USAGE moments, newest created first. A null current, or
     * one no longer in that list, gives the first entry; otherwise it gives the entry after
     * current and wraps at the end. Example: with three moments and current at index 2, (2 + 1) %
     * 3 picks index 0. indexOf uses Moment's equals, so the match follows however that class
     * defines equality.
     */
    @Synchronized
    fun getNextMoment(current: Moment?): Moment? {
        val all = findActiveNonTimeUsage()
        // With no candidates there is nothing to cycle to, even when current is non-null.
        if (all.isEmpty()) return null
        return if (current == null) all.first() else {
            val idx = all.indexOf(current)
            if (idx == -1) all.first() else all[(idx + 1) % all.size]
        }
    }

    /**
     * Ids below 1 return null without touching the box, since ObjectBox assigns ids from 1 and
     * uses 0 for objects that were never put.
     */
    @Synchronized
    fun findById(id: Long): Moment? = if (id < 1) null else DBBox.momentBox.get(id)

    /**
     * Exact, case-sensitive match. If several rows share the uuid, findFirst returns just one of
     * them; removeDuplicatesByUuid prunes such groups.
     */
    @Synchronized
    fun findByUuid(uuid: String): Moment? = DBBox.momentBox.query().equal(Moment_.uuid, uuid, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst()

    /**
     * A row with both deleteAt and archivedAt set is excluded here and appears only in
     * findDeleted.
     */
    @Synchronized
    fun findArchived(): List<Moment> = DBBox.momentBox.query().isNull(Moment_.deleteAt).notNull(Moment_.archivedAt).build().find()

    /**
     * Matches on deleteAt alone, so deleted rows are listed whether or not they were archived
     * first.
     */
    @Synchronized
    fun findDeleted(): List<Moment> = DBBox.momentBox.query().notNull(Moment_.deleteAt).build().find()

    @Synchronized
    fun findActive(): List<Moment> = DBBox.momentBox.query().isNull(Moment_.deleteAt).isNull(Moment_.archivedAt).orderDesc(Moment_.createAt).build().find()

    /**
     * Does not check deleteAt or archivedAt, so soft-deleted and archived rows flagged by
     * markDeleted or archiveMoment are included. Rows carrying an icsEventUID are left out of both
     * this and findNotNeedingUpdate.
     */
    @Synchronized
    fun findNeedingUpdate(): List<Moment> = DBBox.momentBox.query().equal(Moment_.needUpdate, true).isNull(Moment_.icsEventUID).build().find()

    @Synchronized
    fun findNotNeedingUpdate(): List<Moment> = DBBox.momentBox.query().equal(Moment_.needUpdate, false).isNull(Moment_.icsEventUID).build().find()

    /**
     * The type is stored as a string, so TIME_USAGE is excluded by a case-insensitive text
     * comparison rather than an enum check.
     */
    @Synchronized
    fun findActiveNonTimeUsage(): List<Moment> =
        DBBox.momentBox.query().isNull(Moment_.deleteAt).isNull(Moment_.archivedAt).notEqual(Moment_.type, "TIME_USAGE", QueryBuilder.StringOrder.CASE_INSENSITIVE).orderDesc(Moment_.createAt).build().find()

    /**
     * Any non-zero periodType qualifies, negative values included, such as the birthday seeded
     * below.
     */
    @Synchronized
    fun findPeriodic(): List<Moment> = DBBox.momentBox.query().notEqual(Moment_.periodType, 0L).isNull(Moment_.deleteAt).isNull(Moment_.archivedAt).orderDesc(Moment_.updateAt).build().find()

    @Synchronized
    fun findNotificationEnabled(): List<Moment> =
        DBBox.momentBox.query().isNull(Moment_.deleteAt).isNull(Moment_.archivedAt).equal(Moment_.showNotification, true).orderDesc(Moment_.updateAt).build().find()

    @Synchronized
    fun findShortcutEnabled(): List<Moment> =
        DBBox.momentBox.query().equal(Moment_.showShortcut, true).isNull(Moment_.deleteAt).isNull(Moment_.archivedAt).orderDesc(Moment_.updateAt).build().find()

    /**
     * Puts two starter moments through saveMoment. The first is a countdown named after the
     * current year, aimed at the first of January of the following year: run in year Y, it is
     * named "Y" and targets Y+1-01-01. The second is a birthday on a fixed date.
     */
    @Synchronized
    fun seedDefaults() {
        val today = DateTime.now()

        saveMoment(
            Moment().apply {
                this.image = "https://images.example/default/1.jpg"
                this.name = today.year.toString()
                this.type = MomentType.COUNTDOWN
                this.solarDate = LocalDate(today.year + 1, 1, 1)
            }
        )
        saveMoment(
            Moment().apply {
                this.image = "https://images.example/default/1.jpg"
                this.name = "生日"
                this.periodType = -3
                this.type = MomentType.BIRTHDAY
                this.solarDate = LocalDate(2010, 10, 1)
            }
        )
    }

    /**
     * Mutates the passed object: updateAt is set to now unless the flag is false, which keeps the
     * timestamp the object already carries. put inserts the object when its id is 0 and overwrites
     * the row with that id otherwise, returning the id.
     */
    @Synchronized
    fun saveMoment(moment: Moment, updateAt: Boolean = true) = DBBox.momentBox.put(
        moment.apply {
            if (updateAt) this.updateAt = DateTime()
        }
    )

    /**
     * The list puts below leave updateAt as it is, unlike saveMoment.
     */
    @Synchronized
    fun saveMomentList(moment: List<Moment>) = DBBox.momentBox.put(moment)

    @Synchronized
    fun saveMoments(moment: List<Moment>) = DBBox.momentBox.put(moment)

    @Synchronized
    fun upsertMoments(moments: List<Moment>) = DBBox.momentBox.put(moments)

    /**
     * Hard removal by the object's id. Time spans, alarms and labels referring to it are left in
     * place.
     */
    @Synchronized
    fun removeMoment(moment: Moment) {
        DBBox.momentBox.remove(moment)
    }

    @Synchronized
    fun deleteByUuid(uuid: String) {
        // This is a hard removal, unlike markDeleted. The id is still held by the loaded object,
        // so its time spans are removed after the row is gone.
        findByUuid(uuid)?.let { moment ->
            removeMoment(moment)
            TimeSpanRepository.deleteByMomentId(moment.id)
        }
    }

    /**
     * Removes all rows in one call, then clears time spans per moment. This works because each
     * object still holds its id after removal.
     */
    @Synchronized
    fun deleteAll(moments: List<Moment>) {
        DBBox.momentBox.remove(moments)
        moments.forEach { TimeSpanRepository.deleteByMomentId(it.id) }
    }

    @Synchronized
    fun deleteEverything() {
        // Alarms are removed before the moments. The time spans are left as is;
        // MomentService.clearAll clears them.
        AlarmRepository.deleteAllAlarms()
        DBBox.momentBox.removeAll()
    }

    /**
     * An unknown uuid does nothing. Because the save goes through saveMoment, updateAt is
     * refreshed as well as needUpdate cleared.
     */
    @Synchronized
    fun markSynced(uuid: String) {
        findByUuid(uuid)?.let { moment ->
            saveMoment(moment.apply { this.needUpdate = false })
        }
    }

    /**
     * Soft delete. A single now is used for both fields so they match exactly, even though
     * saveMoment overwrites updateAt again just after. needUpdate marks the row for
     * findNeedingUpdate, unless it has an icsEventUID.
     */
    @Synchronized
    fun markDeleted(moment: Moment) {
        val now = DateTime()
        saveMoment(moment.apply {
            this.deleteAt = now
            this.updateAt = now
            this.needUpdate = true
        })
    }

    /**
     * archivedAt and the updateAt stamped inside saveMoment come from two separate DateTime()
     * calls, so they can differ slightly.
     */
    @Synchronized
    fun archiveMoment(moment: Moment) {
        saveMoment(moment.apply {
            this.archivedAt = DateTime()
            this.needUpdate = true
        })
    }

    /**
     * The counters mirror the finders' state filters but return a row count without loading
     * objects.
     */
    @Synchronized
    fun countActive(): Long = DBBox.momentBox.query()
        .isNull(Moment_.deleteAt)
        .isNull(Moment_.archivedAt)
        .build()
        .count()

    @Synchronized
    fun countArchived(): Long = DBBox.momentBox.query()
        .isNull(Moment_.deleteAt)
        .notNull(Moment_.archivedAt)
        .build()
        .count()

    /**
     * Compares against type.name case-insensitively, matching how findActiveByType filters.
     */
    @Synchronized
    fun countByType(type: MomentType): Long = DBBox.momentBox.query()
        .isNull(Moment_.deleteAt)
        .isNull(Moment_.archivedAt)
        .equal(Moment_.type, type.name, QueryBuilder.StringOrder.CASE_INSENSITIVE)
        .build()
        .count()

    @Synchronized
    fun countOverlapping(): Long = DBBox.momentBox.query()
        .isNull(Moment_.deleteAt)
        .isNull(Moment_.archivedAt)
        .equal(Moment_.isOverlap, true)
        .build()
        .count()

    fun countActiveShortcut(): Long = DBBox.momentBox.query()
        .isNull(Moment_.deleteAt)
        .isNull(Moment_.archivedAt)
        .equal(Moment_.showShortcut, true)
        .build()
        .count()

    @Synchronized
    fun countActiveNotification(): Long = DBBox.momentBox.query()
        .isNull(Moment_.deleteAt)
        .isNull(Moment_.archivedAt)
        .equal(Moment_.showNotification, true)
        .orderDesc(Moment_.updateAt)
        .build()
        .count()

    /**
     * Counts rows in every state, deleted and archived included.
     */
    @Synchronized
    fun countShortcutAll(): Long = DBBox.momentBox.query()
        .equal(Moment_.showShortcut, true)
        .orderDesc(Moment_.updateAt)
        .build()
        .count()

    @Synchronized
    fun hasActiveNotification(): Boolean = countActiveNotification() > 0L

    /**
     * Ids below 1 can never be stored, so they return false without a query.
     */
    @Synchronized
    fun existsById(id: Long): Boolean {
        if (id < 1) return false
        return DBBox.momentBox.query().equal(Moment_.id, id).build().count() > 0L
    }

    @Synchronized
    fun existsByUuid(uuid: String): Boolean = DBBox.momentBox.query().equal(Moment_.uuid, uuid, QueryBuilder.StringOrder.CASE_SENSITIVE).build().count() > 0L

    /**
     * ObjectBox joins conditions with AND by default, so and() gives the same result as chaining
     * the conditions directly.
     */
    @Synchronized
    fun existsActiveById(id: Long): Boolean = DBBox.momentBox.query()
        .isNull(Moment_.deleteAt)
        .isNull(Moment_.archivedAt)
        .and()
        .equal(Moment_.id, id)
        .build()
        .count() > 0L

    /**
     * True only when the row with this id has type TIME_USAGE, in any letter case; it does not
     * filter on deleteAt or archivedAt.
     */
    @Synchronized
    fun existsTimeUsageById(id: Long, type: MomentType): Boolean {
        if (id < 1) return false
        return DBBox.momentBox.query()
            .equal(Moment_.id, id)
            .equal(Moment_.type, "TIME_USAGE", QueryBuilder.StringOrder.CASE_INSENSITIVE)
            .build()
            .count() > 0L
    }

    /**
     * No state filter, so deleted and archived anniversaries and birthdays are returned too.
     */
    @Synchronized
    fun findAnniversaryOrBirthday(): List<Moment> {
        return DBBox.momentBox.query()
            .`in`(
                Moment_.type,
                arrayOf("ANNIVERSARY", "BIRTHDAY"),
                QueryBuilder.StringOrder.CASE_INSENSITIVE
            )
            .build()
            .find()
    }

    @Synchronized
    fun findActiveByType(type: MomentType): List<Moment> = DBBox.momentBox.query()
        .isNull(Moment_.deleteAt)
        .isNull(Moment_.archivedAt)
        .equal(Moment_.type, type.name, QueryBuilder.StringOrder.CASE_INSENSITIVE)
        .build()
        .find()

    /**
     * The database applies the null checks, then the filter lambda computes each remaining row's
     * target date in memory. now is captured once so every row is compared against the same
     * instant. A target exactly equal to now appears in neither findUpcoming nor findPast.
     */
    @Synchronized
    fun findUpcoming(): List<Moment> {
        val now = org.joda.time.DateTime.now()
        return DBBox.momentBox.query()
            .isNull(Moment_.deleteAt)
            .isNull(Moment_.archivedAt)
            .filter { moment -> moment.getTargetDateTime().compareTo(now) > 0 }
            .orderDesc(Moment_.createAt)
            .build()
            .find()
    }

    @Synchronized
    fun findPast(): List<Moment> {
        val now = org.joda.time.DateTime.now()
        return DBBox.momentBox.query()
            .isNull(Moment_.deleteAt)
            .isNull(Moment_.archivedAt)
            .filter { moment -> moment.getTargetDateTime().compareTo(now) < 0 }
            .orderDesc(Moment_.createAt)
            .build()
            .find()
    }

    /**
     * Returns the same rows, in the same order, as findActiveNonTimeUsage.
     */
    @Synchronized
    fun findActiveNonTimeUsageByCreate(): List<Moment> = DBBox.momentBox.query()
        .isNull(Moment_.deleteAt)
        .isNull(Moment_.archivedAt)
        .notEqual(Moment_.type, "TIME_USAGE", QueryBuilder.StringOrder.CASE_INSENSITIVE)
        .orderDesc(Moment_.createAt)
        .build()
        .find()

    /**
     * No ordering is applied, so this returns whichever active row findFirst yields.
     */
    @Synchronized
    fun findFirstActiveMoment(): Moment? = findFirstActive(0)

    // The id is not part of the query.
    @Synchronized
    fun findFirstActive(id: Long): Moment? {
        return DBBox.momentBox.query().isNull(Moment_.deleteAt).isNull(Moment_.archivedAt).build().findFirst()
    }

    @Synchronized
    fun findWithIcsEventSorted(): List<Moment> = DBBox.momentBox.query().notNull(Moment_.icsEventUID).orderDesc(Moment_.updateAt).build().find()

    @Synchronized
    fun findActiveOverlapping(): List<Moment> = DBBox.momentBox.query()
        .isNull(Moment_.deleteAt)
        .isNull(Moment_.archivedAt)
        .equal(Moment_.isOverlap, true)
        .build()
        .find()

    /**
     * Returns the number of rows removed. Their time spans and alarms are not touched.
     */
    @Synchronized
    fun removeIcsLinked(): Long = DBBox.momentBox.query().notNull(Moment_.icsEventUID).orderDesc(Moment_.updateAt).build().remove()

    /**
     * For each active, non-TIME_USAGE moment, loads every row with the same uuid in any state,
     * newest updateAt first. It keeps index 0 and removes the rest. Example: rows updated at t1 <
     * t2 < t3 keep t3. The outer list is loaded before any removal, so a later iteration can find
     * a group already reduced to one. Time spans of removed rows remain.
     */
    @Synchronized
    fun removeDuplicatesByUuid() {
        val moments = findActiveNonTimeUsage()
        moments.forEach { moment ->
            val duplicates = DBBox.momentBox.query().equal(Moment_.uuid, moment.uuid, QueryBuilder.StringOrder.CASE_SENSITIVE).orderDesc(Moment_.updateAt).build().find()
            if (duplicates.size > 1) {
                for (i in 1 until duplicates.size) {
                    DBBox.momentBox.remove(duplicates[i])
                }
            }
        }
    }

    /**
     * Same keep-newest rule, but the group is active, non-TIME_USAGE rows with an identical,
     * case-sensitive name. Different moments that happen to share a name are merged.
     */
    @Synchronized
    fun removeDuplicatesByName() {
        val moments = findActiveNonTimeUsage()
        moments.forEach { moment ->
            val duplicates = DBBox.momentBox.query().isNull(Moment_.deleteAt).isNull(Moment_.archivedAt).notEqual(Moment_.type, "TIME_USAGE", QueryBuilder.StringOrder.CASE_INSENSITIVE).equal(Moment_.name, moment.name, QueryBuilder.StringOrder.CASE_SENSITIVE).orderDesc(Moment_.updateAt).build().find()
            if (duplicates.size > 1) {
                for (i in 1 until duplicates.size) {
                    DBBox.momentBox.remove(duplicates[i])
                }
            }
        }
    }

    @Synchronized
    fun findAll(): List<Moment> = getAllMoments()

    @Synchronized
    fun save(moment: Moment) = saveMoment(moment)

    @Synchronized
    fun update(moment: Moment, updateAt: Boolean = true) = saveMoment(moment, updateAt)

    @Synchronized
    fun updateMoment(moment: Moment) = saveMoment(moment)

    @Synchronized
    fun upsertMoment(moment: Moment) = upsertMoments(listOf(moment))

    /**
     * delete and deleteMoment are hard removals through deleteAll that also drop time spans,
     * unlike markDeleted.
     */
    @Synchronized
    fun delete(moment: Moment) = deleteAll(listOf(moment))

    @Synchronized
    fun delete(moments: List<Moment>) = deleteAll(moments)

    @Synchronized
    fun deleteMoment(moment: Moment) = delete(moment)

    /**
     * Not synchronized. The LiveData covers every time span and, while it is observed, re-runs the
     * query and emits again whenever the time span box changes.
     */
    fun timeSpanLiveData(): ObjectBoxLiveData<TimeSpan> = ObjectBoxLiveData(DBBox.timeSpanBox.query().build())
}
