/*
 * Reads and maintains the almanac rows in the ObjectBox box: lookup by date, upcoming festivals
 * and vacation days, and in-place cleanup of festival text. Dates are matched as the start-of-day
 * millis of a LocalDate. Rows with status 1 are treated as vacation days; findNextVacation gives a
 * starting row, and findVacationFirstDay and findVacationLastDay widen it to the edges of its run.
 */
package com.briverex.itime.db.repository

import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.bean.Huangli
import com.briverex.itime.bean.Huangli_
import com.briverex.itime.db.DBBox
import io.objectbox.Box
import io.objectbox.query.QueryBuilder
import org.joda.time.LocalDate

object HuangLiRepository {

    private val box: Box<Huangli> get() = DBBox.huangLiBox

    /**
     * Rewrites stored festival text in place; each changed row is saved again.
     */
    fun correctFestival() {
        val fourteenths = box.query()
                .notEqual(Huangli_.month, 2)
                .equal(Huangli_.dayOfMonth, 14)
                .build()
                .find()

        // Day 14 rows outside month 2 have the 情人节 text removed, the same rule put applies to new
        // rows.
        fourteenths.forEach {
            if (it.festival != null) {
                it.festival = it.festival!!.replace("情人节", "")
                box.put(it)
            }
        }

        val list = box.query()
                .equal(Huangli_.month, 8)
                .equal(Huangli_.dayOfMonth, 12)
                .build()
                .find()

        list.forEach {
            LogUtils.i("======================")
            LogUtils.i(it.festival)

            LogUtils.i(it.term)
            LogUtils.i(it.solarTerm)

            LogUtils.i(it.suit)
            // The contains check keeps a row that already has 国际青年节 from being prefixed a second
            // time.
            if (it.festival != null && !it.festival!!.contains("国际青年节")) {
                if (it.festival!!.contains("青年节")) {
                    it.festival = it.festival!!.replace("青年节", "国际青年节")
                    box.put(it)
                }
            }

        }
    }

    fun removeAll() {
        box.removeAll()
    }

    /**
     * Also removes duplicates: when several rows share the date, the first is kept and the rest
     * are deleted from the box.
     */
    fun findByDate(date: LocalDate): Huangli? {
        val list = box.query()
                .equal(Huangli_.localDate, date.toDateTimeAtStartOfDay().millis)
                .build()
                .find()

        if (list.isEmpty()) {
            return null
        }

        if (list.size == 1) {
            return list[0]
        }

        // For three matching rows, the first is returned and the other two are removed.
        val keep = list.removeAt(0)

        list.forEach {
            box.remove(it)
        }

        return keep
    }

    /**
     * Returns how many rows were deleted for that date.
     */
    fun removeByDate(date: LocalDate): Long {
        return box.query()
                .equal(Huangli_.localDate, date.toDateTimeAtStartOfDay().millis)
                .build()
                .remove()
    }

    fun put(huangli: Huangli) {
        // Festival text on rows outside month 2 loses the 情人节 text before saving.
        if (huangli.festival != null
                && huangli.festival!!.contains("情人节")
                && huangli.month != 2) {
            huangli.festival = huangli.festival!!.replace("情人节", "")
        }
        box.put(huangli)
    }

    fun exists(id: Long): Boolean {
        return box.contains(id)
    }

    fun get(id: Long): Huangli? {
        return box.get(id)
    }


    /**
     * Rows from today onward with non-null, non-empty festival text, sorted by date.
     */
    fun findNextFestivals(): List<Huangli> {
        val today = LocalDate.now().toDateTimeAtStartOfDay().millis
        val query = box.query()
                .greaterOrEqual(Huangli_.localDate, today)
                .notNull(Huangli_.festival)
                .notEqual(Huangli_.festival, "", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .order(Huangli_.localDate)
                .build()
        return query.find()
    }

    fun findNextVacations(): List<Huangli> {
        val today = LocalDate.now().toDateTimeAtStartOfDay().millis
        // Matches status 1 rows from today onward whose term is not empty; no sort order is
        // applied.
        val query = box.query()
                .greaterOrEqual(Huangli_.localDate, today)
                .equal(Huangli_.status, 1)
                .notEqual(Huangli_.term, "", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build()
        return query.find()
    }

    /**
     * 获取即将到来的一个法定假期
     */
    fun findNextVacation(): Huangli? {
        val today = LocalDate.now().toDateTimeAtStartOfDay().millis
        val query = box.query()
                .greaterOrEqual(Huangli_.localDate, today)
                .equal(Huangli_.status, 1)
                .notEqual(Huangli_.term, "", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build()
        return query
                .find()
                .firstOrNull()
    }

    /**
     * 定位指定时间的第一天假期的第一天
     */
    fun findVacationFirstDay(huangli: Huangli): Huangli {
        // Scans from seven days before up to the given date and returns the earliest status-1 row in it. If
        // none is found, the input is returned.
        val dayBefore = huangli.localDate.minusDays(7)
        val dayAfter = huangli.localDate
        val list = box.query()
                .greaterOrEqual(Huangli_.localDate, dayBefore.toDateTimeAtStartOfDay().millis)
                .lessOrEqual(Huangli_.localDate, dayAfter.toDateTimeAtStartOfDay().millis)
                .order(Huangli_.localDate)
                .build()
                .find()

        // A null status is not treated as a vacation day.
        val index = list.indexOfFirst {
            it.status != null && it.status == 1
        }
        if (index == -1) {
            return huangli
        }

        return list[index]
    }

    /**
     * 定位指定时间的第一天假期的最后一天
     */
    fun findVacationLastDay(huangli: Huangli): Huangli {
        // Looks at most 15 days ahead of the given date.
        val dayBefore = huangli.localDate
        val dayAfter = huangli.localDate.plusDays(15)

        val list = box.query()
                .greaterOrEqual(Huangli_.localDate, dayBefore.toDateTimeAtStartOfDay().millis)
                .lessOrEqual(Huangli_.localDate, dayAfter.toDateTimeAtStartOfDay().millis)
                .order(Huangli_.localDate)
                .build()
                .find()

        // Finds where the run of status 1 days ends; a null status also ends it.
        val index = list.indexOfFirst {
            it.status == null || it.status != 1
        }
        // Index 0 means the given day is not status 1; -1 means no row in the window breaks the
        // run. Both return the input.
        if (index == -1 || index == 0) {
            return huangli
        }

        // For rows D to D+15 where D, D+1 and D+2 are status 1 and D+3 is not, index is 3 and D+2
        // is returned.
        return list[index - 1]
    }
}
