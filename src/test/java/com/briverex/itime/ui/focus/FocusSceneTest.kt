/*
 * Checks two computations: the time string an idle ClockWork shows for a work type, and how
 * ChartFragment.buckets sums histories into per-period minute totals ending at a given day.
 */
package com.briverex.itime.ui.focus

import com.briverex.itime.bean.PomodoroHistory
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FocusSceneTest {
  @Test
  fun idleClockShowsTheSavedPomodoroLength() {
    // 25 minutes applies while no PomoSettings have been saved.
    assertEquals("25:00", ClockWork(workType = 0).timeString)
    PomoSettings.save(PomoSettings().apply { pomoMinutes = 30 })
    assertEquals(30L, PomoSettings.getInstance().newPomo().standardMinutes)
    assertEquals("30:00", ClockWork(workType = 0).timeString)
    assertEquals("00:00", ClockWork(workType = 2).timeString)
  }

  @Test
  fun dailyChartSumsEachDaysMinutes() {
    val today = LocalDate(2026, 3, 10)
    fun history(day: LocalDate, minutes: Long) = PomodoroHistory().apply {
      startTime = day.toDateTimeAtStartOfDay().plusHours(9)
      duration = Duration.standardMinutes(minutes)
    }
    val histories = listOf(history(today, 25), history(today, 5), history(today.minusDays(1), 20), history(today.minusDays(7), 50))
    val days = ChartFragment.buckets(0, histories, today)
    // Mode 0 yields seven daily buckets, oldest first: today holds 25 + 5 = 30, yesterday 20, and
    // the record seven days back falls outside.
    assertEquals(listOf(0, 0, 0, 0, 0, 20, 30), days.map { it.second })
    // Mode 2 yields twelve buckets; all three days land in the last one, totalling 100.
    assertEquals(listOf(0, 0, 20 + 30 + 50), ChartFragment.buckets(2, histories, today).takeLast(3).map { it.second })
    assertEquals(12, ChartFragment.buckets(2, histories, today).size)
  }
}
