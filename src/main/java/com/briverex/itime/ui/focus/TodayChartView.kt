/*
 * setData only stores the intervals and refresh draws them, so call setData before refresh.
 */
package com.briverex.itime.ui.focus

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.briverex.itime.bean.PomodoroHistory
import com.briverex.itime.ui.bitmap.TodayChartBitmapBuilder
import org.joda.time.Interval

/** Today's focus sessions on a 0:00-24:00 bar. */
class TodayChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
  AppCompatImageView(context, attrs) {
  private var intervals: List<Interval> = emptyList()

  fun setData(histories: List<PomodoroHistory>) {
    // A history without finishTime ends at its start plus its duration. An end before the start is
    // raised to the start, which gives an empty interval instead of making Joda's Interval throw.
    intervals = histories.filter { it.startTime != null }
      .map { Interval(it.startTime.millis, maxOf(it.startTime.millis, (it.finishTime ?: it.startTime.plus(it.duration)).millis)) }
  }

  fun refresh() {
    // Before layout the width is 0, so drawing waits for one posted frame and retries only if a
    // width is known by then.
    if (width == 0) {
      post { if (width > 0) refresh() }
      return
    }
    setImageBitmap(TodayChartBitmapBuilder(width, height, intervals).setCornerRadius(height / 2f).setColor(0xFFFFC455.toInt()).build())
  }
}
