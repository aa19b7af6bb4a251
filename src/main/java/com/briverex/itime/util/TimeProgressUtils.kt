/*
 * For each requested period type, computes the fraction of the current day, week, month or year
 * still remaining. All results are measured from one instant read at the start.
 */
package com.briverex.itime.util

import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate

object TimeProgressUtils {
    private const val SECONDS_PER_DAY = 86400f
    private const val SECONDS_PER_WEEK = 7 * SECONDS_PER_DAY

    fun getSecondsPerDay() = SECONDS_PER_DAY
    
    fun getSecondsPerWeek() = SECONDS_PER_WEEK
    
    /**
     * Types other than 0–3 are skipped, and repeated types overwrite the same key, so the map
     * holds at most four entries.
     */
    fun computeProgressByType(list: List<Int>): HashMap<Int, Float> {
        val map = HashMap<Int, Float>()
        val now = DateTime.now()
        
        for (type in list) {
            when (type) {
                0 -> { // 本天: 本天剩余时长/24小时时长
                    val tomorrow = LocalDate().plusDays(1)
                    val tomorrowZero = tomorrow.toDateTimeAtStartOfDay()
                    // Divides by a fixed 86,400 seconds. At 18:00, the remaining 21,600 seconds
                    // give 0.25.
                    val progress = Duration(now, tomorrowZero).toStandardSeconds().seconds / SECONDS_PER_DAY
                    map[0] = progress
                }
                1 -> { // 本周: 本周剩余时长/7天时长
                    // Joda numbers Monday as 1 and Sunday as 7, so adding 8 minus that value lands
                    // on next Monday. For example, Wednesday moves ahead 5 days and Sunday 1 day.
                    val nextMonday = now.plusDays(8 - now.dayOfWeek)
                    val nextMondayZero = nextMonday.toLocalDate()
                    val progress = Duration(now, nextMondayZero.toDateTimeAtStartOfDay()).toStandardSeconds().seconds / SECONDS_PER_WEEK
                    map[1] = progress
                }
                2 -> { // 本月: 本月剩余时长/本月总时长
                    val monthStart = DateTime(now.year, now.monthOfYear, 1, 0, 0)
                    val nextMonth = monthStart.plusMonths(1)
                    val duration = Duration(monthStart, nextMonth)
                    // Divides by the month's real length. In a 30-day month, midnight of the 16th
                    // leaves 15 days, giving 0.5.
                    val progress = Duration(now, nextMonth).toStandardSeconds().seconds.toFloat() / duration.toStandardSeconds().seconds
                    map[2] = progress
                }
                3 -> { // 本年: 本年剩余时长/本年总时长
                    val yearStart = DateTime(now.year, 1, 1, 0, 0)
                    val nextYear = yearStart.plusYears(1)
                    val duration = Duration(yearStart, nextYear)
                    val progress = Duration(now, nextYear).toStandardSeconds().seconds.toFloat() / duration.toStandardSeconds().seconds
                    map[3] = progress
                }
            }
        }
        return map
    }
}
