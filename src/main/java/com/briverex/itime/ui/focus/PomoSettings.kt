/*
 * Holds the pomodoro settings and turns the minute counts into Joda durations. The companion reads
 * and writes one stored copy through a preference delegate; the default instance uses 25 and 5
 * minutes.
 */
package com.briverex.itime.ui.focus

import com.briverex.itime.PreferenceDelegate
import java.io.Serializable
import org.joda.time.Duration

/** Focus settings, kept as JSON under the key ClockWork reads them from. */
class PomoSettings : Serializable {
  var pomoMinutes: Int = 25
  var shortBreakMinutes: Int = 5
  var isAutoNext: Boolean = false
  var vibrate: Boolean = true

  fun newPomo(): Duration = Duration.standardMinutes(pomoMinutes.toLong())

  fun newShortBreak(): Duration = Duration.standardMinutes(shortBreakMinutes.toLong())

  companion object {
    private var saved: PomoSettings by PreferenceDelegate("eHaew9EoPhee4", PomoSettings::class.java, PomoSettings())

    fun getInstance(): PomoSettings = saved

    fun save(settings: PomoSettings) {
      saved = settings
    }
  }
}
