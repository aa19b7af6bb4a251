/*
 * Shows a scene's focus minutes as a row of bars, recomputed on each resume from the scene's
 * stored histories. buckets turns histories into labelled minute totals, and onResume scales each
 * total against the largest one and draws a bar bitmap per bucket. The sceneId and chartType
 * arguments set by newInstance are required, since requireArguments throws when the fragment has
 * no arguments.
 */
package com.briverex.itime.ui.focus

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.briverex.itime.bean.PomodoroHistory
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import com.briverex.itime.ui.bitmap.WeekdayBitmapBuilder
import com.briverex.itime.util.ext.sumDurations
import org.joda.time.LocalDate

/** A scene's focus time as bars: chart type 0 = the last 7 days, 1 = the last 4 weeks, 2 = the last 12 months. */
class ChartFragment : Fragment() {
  private lateinit var bars: LinearLayout

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    bars = LinearLayout(requireContext()).apply { gravity = Gravity.BOTTOM }
    return bars
  }

  override fun onResume() {
    super.onResume()
    val sceneId = requireArguments().getLong("sceneId")
    val histories = PomodoroHistoryRepository.findBySceneId(sceneId)
    val buckets = buckets(requireArguments().getInt("chartType"), histories)
    val max = buckets.maxOf { it.second }
    val density = resources.displayMetrics.density
    bars.removeAllViews()
    // Drawing is posted so that bars.height has been measured. Each bar bitmap is 8 dp wide and as
    // tall as the row minus 40 dp left for the label, but at least 1 px.
    bars.post {
      buckets.forEach { (label, minutes) ->
        val column = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        val bar = ImageView(requireContext())
        bar.setImageBitmap(WeekdayBitmapBuilder((8 * density).toInt(), (bars.height - 40 * density).toInt().coerceAtLeast(1), minutes, max).setColor(0xFFFFC455.toInt()).build())
        column.addView(bar)
        column.addView(TextView(requireContext()).apply { text = label; textSize = 10f })
        bars.addView(column, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
      }
    }
  }

  companion object {
    /** (label, minutes) per bucket, oldest first. */
    fun buckets(chartType: Int, histories: List<PomodoroHistory>, today: LocalDate = LocalDate.now()): List<Pair<String, Int>> {
      // A history counts toward [from, to) by the local date of its start time; histories without
      // a start time are skipped.
      fun minutes(from: LocalDate, to: LocalDate) = histories.filter {
        val day = it.startTime?.toLocalDate()
        day != null && !day.isBefore(from) && day.isBefore(to)
      }.sumDurations().standardMinutes.toInt()
      return when (chartType) {
        0 -> (6 downTo 0).map { today.minusDays(it) }.map { it.toString("E") to minutes(it, it.plusDays(1)) }
        // Weeks end on today. With today on the 28th, the last bucket starts on the 22nd and the
        // first on the 1st; each covers seven days and is labelled with its start date.
        1 -> (3 downTo 0).map { today.minusDays(it * 7 + 6) }.map { it.toString("M/d") to minutes(it, it.plusDays(7)) }
        else -> (11 downTo 0).map { today.withDayOfMonth(1).minusMonths(it) }.map { it.toString("M") to minutes(it, it.plusMonths(1)) }
      }
    }

    fun newInstance(sceneId: Long, chartType: Int): Fragment = ChartFragment().apply {
      arguments = Bundle().apply { putLong("sceneId", sceneId); putInt("chartType", chartType) }
    }
  }
}
