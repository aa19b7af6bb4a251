/*
 * Draws the current month as a seven-column grid, rebuilt on every resume so that new histories
 * appear. focusDays reduces the scene's histories to the set of day numbers whose start falls
 * within the month. Each day cell in that set gets the highlight background.
 */
package com.briverex.itime.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import org.joda.time.LocalDate

/** This month's days of a focus scene; days with a finished focus are marked. */
class FocusCalendarFragment : Fragment() {
  private lateinit var grid: GridLayout

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    grid = GridLayout(requireContext()).apply { columnCount = 7 }
    return grid
  }

  override fun onResume() {
    super.onResume()
    val first = LocalDate.now().withDayOfMonth(1)
    val focused = focusDays(requireArguments().getLong("sceneId"), first)
    grid.removeAllViews()
    // Joda numbers Monday 1 through Sunday 7, so these blank cells make Monday the first column. A
    // month starting on a Thursday gets three blanks.
    repeat(first.dayOfWeek - 1) { grid.addView(TextView(requireContext()), cell()) }
    for (day in 1..first.dayOfMonth().maximumValue) {
      grid.addView(TextView(requireContext()).apply {
        text = day.toString()
        gravity = Gravity.CENTER
        if (day in focused) setBackgroundColor(0xFFFFC455.toInt())
      }, cell())
    }
  }

  /**
   * Each cell takes column weight 1, so the seven columns share the width equally.
   */
  private fun cell() = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f))

  companion object {
    /** Days of the month starting at [first] on which the scene has a history. */
    fun focusDays(sceneId: Long, first: LocalDate): Set<Int> = PomodoroHistoryRepository.findBySceneId(sceneId)
      .mapNotNull { it.startTime?.toLocalDate() }
      .filter { !it.isBefore(first) && it.isBefore(first.plusMonths(1)) }
      .map { it.dayOfMonth }.toSet()

    fun newInstance(sceneId: Long): Fragment = FocusCalendarFragment().apply {
      arguments = Bundle().apply { putLong("sceneId", sceneId) }
    }
  }
}
