package com.briverex.itime.util

import org.joda.time.c
import org.joda.time.k_2
import org.joda.time.t_2

object TimeProgressUtils {
    /**
     * Kept as a Float so the divisions below give fractional progress.
     */
    private const val SECONDS_PER_DAY = 86400f
    private const val SECONDS_PER_WEEK = 7 * SECONDS_PER_DAY

    fun getSecondsPerDay() = SECONDS_PER_DAY
    
    fun getSecondsPerWeek() = SECONDS_PER_WEEK
    
    /**
     * Keys are the requested types: 0 day, 1 week, 2 month, 3 year. Unknown types are skipped, and
     * a repeated type overwrites its entry. For example, 6 hours left in the day gives 6/24 =
     * 0.25.
     */
    fun computeProgressByType(list: List<Int>): HashMap<Int, Float> {
        val map = HashMap<Int, Float>()
        val now = c.m1()
        
        for (type in list) {
            when (type) {
                0 -> { // 本天: 本天剩余时长/24小时时长
                    val tomorrow = t_2().T0(1)
                    val tomorrowZero = tomorrow.v1()
                    val progress = k_2(now, tomorrowZero).Q0().H0() / SECONDS_PER_DAY
                    map[0] = progress
                }
                1 -> { // 本周: 本周剩余时长/7天时长
                    val nextMonday = now.B1(8 - now.c0())
                    val nextMondayZero = nextMonday.O1()
                    val progress = k_2(now, nextMondayZero.v1()).Q0().H0() / SECONDS_PER_WEEK
                    map[1] = progress
                }
                2 -> { // 本月: 本月剩余时长/本月总时长
                    val monthStart = c(now.year, now.monthOfYear, 1, 0, 0)
                    val nextMonth = monthStart.G1(1)
                    val duration = k_2(monthStart, nextMonth)
                    // Divides by the real month length, so months of 28 to 31 days each run from 1
                    // down to 0. The year branch does the same for leap years.
                    val progress = k_2(now, nextMonth).Q0().H0().toFloat() / duration.Q0().H0()
                    map[2] = progress
                }
                3 -> { // 本年: 本年剩余时长/本年总时长
                    val yearStart = c(now.year, 1, 1, 0, 0)
                    val nextYear = yearStart.J1(1)
                    val duration = k_2(yearStart, nextYear)
                    val progress = k_2(now, nextYear).Q0().H0().toFloat() / duration.Q0().H0()
                    map[3] = progress
                }
            }
        }
        return map
    }
}
