/*
 * Runs one focus timer that counts down a pomodoro or short break, or counts up, and reports to
 * registered listeners and a stored preference. The start variants set workType, startAt and
 * totalDuration, reset pauseDuration, then call start(). start() launches a coroutine that each
 * second sends the display string and progress to listeners, ends countdowns at full progress and
 * saves the object. Elapsed time is now minus startAt minus pauseDuration, and pauseDuration keeps
 * growing while the status is paused.
 */
package com.briverex.itime.ui.focus

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.ObservableInt
import com.briverex.itime.BR
import com.briverex.itime.PreferenceDelegate
import java.io.Serializable
import java.util.concurrent.ConcurrentLinkedDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

/**
 * Fields marked Transient (scope, job, listeners) are left out of Java serialization of the stored
 * timer.
 */
class ClockWork(startAt: DateTime = DateTime.now(), workType: Int = 2) : BaseObservable(),
  Serializable {

  var startAt: DateTime = startAt

  /**
   * 计时类型 0 = 番茄钟 1 = 短休息 2 = 正计时
   */
  var workType: Int = workType

  /**
   * 模式 0 = 番茄钟 其他 = 正计时
   */
  var focusMode: Int = 0

  /**
   * id from Moment
   */
  var sceneId: Long = -1
    /**
     * Tells data binding that sceneId changed, so bound views refresh when start(sceneId) sets it.
     */
    @Bindable set(value) {
      field = value
      notifyPropertyChanged(BR.sceneId)
    }


  /**
   * 倒计时结束的时间
   */
  var finishTime: DateTime = DateTime.now()
    /**
     * Written only when a countdown reaches full progress in the tick loop.
     */
    private set

  /**
   * 番茄钟或者短休息时间
   */
  var totalDuration: Duration? = null


  /**
   * 状态 0 = 计时中 1 = 暂停 2 = 未开始 3 = 等待提交
   */
  var status = ObservableInt(2)

  @Transient
  private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  @Transient
  private var job: Job? = null

  @Transient
  var listeners: ConcurrentLinkedDeque<Listener> = ConcurrentLinkedDeque()

  /**
   * Set by pause() and moved forward on each read of pauseDuration while paused, so each read adds
   * only the time since the previous read.
   */
  private var pauseAt: DateTime? = null

  @Synchronized
  fun start() {
    status.set(0)
    // Cancelling the previous job first keeps one tick loop per instance.
    job?.cancel()
    job = scope.launch(Dispatchers.Default) {
      while (true) {
        val percent = getProgressPercent()
        for (listener in listeners) {
          listener.onTick(timeString, percent, workType)
        }

        // Finish handling runs on the main thread, while ticks above are delivered from the
        // Default dispatcher.
        withContext(Dispatchers.Main) {
          // Count-up never finishes here; a 25-minute pomodoro reaches 1.0 at 1,500,000 ms of
          // active time.
          if (percent >= 1f && workType != 2) { // 结束
            finishTime = DateTime.now()
            when (workType) {
              // A finished pomodoro waits in status 3 and only its loop is cancelled, so onStopped
              // is not sent.
              0 -> {
                // 倒计时结束
                status.set(3)
                listeners.forEach {
                  it.onFinished(startAt, finishTime, totalDuration!!, workType)
                }
                job?.cancel()
              }
              // After a break, the stored settings decide between starting the next pomodoro and
              // stopping.
              1 -> {
                listeners.forEach {
                  it.onFinished(startAt, finishTime, totalDuration!!, workType)
                }
                val pomoSettings: PomoSettings by PreferenceDelegate("eHaew9EoPhee4", PomoSettings::class.java, PomoSettings())
                if (pomoSettings.isAutoNext) {
                  startNewPomo()
                } else {
                  stop()
                  cancel()
                }
              }
              3 -> {
                stop()
                cancel()
              }
            }
          }
        }

        // Saved every second, so a restored timer keeps its startAt and pauseDuration.
        saveState()
        delay(1000)
      }
    }
  }

  @Synchronized
  fun start(sceneId: Long) {
    this.sceneId = sceneId
    // focusMode 0 starts a pomodoro; any other value starts a count-up.
    if (focusMode == 0) {
      startNewPomo()
    } else {
      startCountUp()
    }
  }

  /**
   * Active time divided by totalDuration, e.g. 5 of 25 minutes gives 0.2. Count-up has no total
   * and reports 1.
   */
  private fun getProgressPercent(): Float {
    if (workType == 2) return 1f
    return getStartedDuration().millis.toFloat() / totalDuration!!.millis
  }

  private fun saveState() {
    // Assigning through the delegate stores this whole object.
    workPrefs = this
  }

  fun addListener(listener: Listener) {
    // Duplicate listeners are ignored.
    if (!listeners.contains(listener)) {
      listeners.add(listener)
    }
  }

  override fun toString(): String {
    return "ClockWork(startAt=$startAt, workType=$workType, momentId=$sceneId, totalDuration=$totalDuration, duration=${getStartedDuration()}, status=$status, focusMode=$focusMode)"
  }

  companion object {

    private const val serialVersionUID = -116401946603756709L

    @Transient
    private var clockWork: ClockWork? = null

    var workPrefs: ClockWork by PreferenceDelegate("ves7Aish6kai8", ClockWork::class.java, ClockWork())

    @get:JvmName("instanceValue")
    val instance: ClockWork get() = getInstance()

    @Synchronized
    fun getInstance(): ClockWork {
      if (clockWork == null) {
        val work: ClockWork by PreferenceDelegate("ves7Aish6kai8", ClockWork::class.java, ClockWork())
        clockWork = work
        if (clockWork!!.isTicking) {
          clockWork!!.start()
        }
      }
      return clockWork!!
    }

    val timeFormatter: PeriodFormatter by lazy {
      // Two digits for each field with zeros printed, e.g. 05:09.
      PeriodFormatterBuilder().printZeroAlways().minimumPrintedDigits(2)
        .appendMinutes().appendSeparator(":").appendSeconds()
        .toFormatter()
    }

    val timeFormatterWithHour: PeriodFormatter by lazy {
      PeriodFormatterBuilder().printZeroAlways().minimumPrintedDigits(2)
        .appendHours().appendSeparator(":").appendMinutes().appendSeparator(":").appendSeconds()
        .toFormatter()
    }


  }

  @Synchronized
  fun startCountUp() {
    workType = 2
    startAt = DateTime.now()
    // Count-up has no end, so totalDuration is cleared. onStarted is sent after the loop is
    // launched.
    totalDuration = null
    pauseDuration = Duration.ZERO
    start()
    listeners.forEach {
      it.onStarted(startAt, workType)
    }
  }

  @Synchronized
  fun startNewPomo() {
    // Settings are read at each start, so a changed length applies to the next pomodoro.
    val pomoSettings: PomoSettings by PreferenceDelegate("eHaew9EoPhee4", PomoSettings::class.java, PomoSettings())
    workType = 0
    startAt = DateTime.now()
    pauseDuration = Duration.ZERO
    totalDuration = pomoSettings.newPomo()
    start()

    listeners.forEach {
      it.onStarted(startAt, workType)
    }
  }

  @Synchronized
  fun startNewBreak() {
    val pomoSettings: PomoSettings by PreferenceDelegate("eHaew9EoPhee4", PomoSettings::class.java, PomoSettings())
    workType = 1
    startAt = DateTime.now()
    pauseDuration = Duration.ZERO
    totalDuration = pomoSettings.newShortBreak()
    start()
    listeners.forEach {
      it.onStarted(startAt, workType)
    }
  }

  interface Listener {
    fun onStopped()
    fun onStarted(startAt: DateTime, workType: Int)
    fun onTick(timeString: String, percent: Float, workType: Int)
    fun onPaused(timeString: String, percent: Float, workType: Int)
    fun onFinished(startAt: DateTime, finishAt: DateTime, totalDuration: Duration, workType: Int)
  }

  @Synchronized
  fun stop(commitToMoment: Boolean = true) {
    status.set(2)
    job?.cancel()
    // Only count-up reports onFinished here, with its active duration; countdowns report it in the
    // tick loop.
    if (workType == 2) {
      listeners.forEach {
        it.onFinished(startAt, DateTime.now(), getStartedDuration(), workType)
      }
    }
    listeners.forEach {
      it.onStopped()
    }
    saveState()
  }

  @Synchronized
  fun pause() {
    // Repeated calls keep the first pauseAt.
    if (status.get() == 1) return
    status.set(1)
    pauseAt = DateTime.now()
    job?.cancel()
    listeners.forEach {
      it.onPaused(timeString, getProgressPercent(), workType)
    }
    saveState()
  }

  fun resume() {
    // Reading pauseDuration while the status is still 1 adds the time since pauseAt. Then start()
    // sets status 0, after which the total stops growing.
    pauseDuration
    start()
  }

  fun removeListener(listener: Listener) {
    listeners.remove(listener)
  }


  val isPaused: Boolean
    get() = status.get() == 1

  val isTicking: Boolean
    get() = status.get() == 0

  val isStarted: Boolean
    get() = status.get() != 2

  val isCommitHover: Boolean
    get() = status.get() == 3

  var pauseDuration: Duration = Duration.ZERO
    get() {
      // E.g. paused at 10:00 and read at 10:03 adds 3 minutes and moves pauseAt to 10:03, so a
      // read at 10:05 adds 2 more.
      if (isPaused) {
        val elapsed = Duration(pauseAt, DateTime.now())
        field = field.plus(elapsed)
        pauseAt = DateTime.now()
      }
      return field
    }

  val timeString: String
    get() {
      if (isCommitHover) {
        return "00:00"
      }
      return if (isStarted) {
        val elapsed = getStartedDuration()
        if (workType == 2) {
          // Hours are shown from the first full hour on; before that the format is minutes:seconds.
          if (elapsed.standardHours > 0) {
            timeFormatterWithHour.print(elapsed.toPeriod(PeriodType.time()))
          } else {
            timeFormatter.print(elapsed.toPeriod(PeriodType.time()))
          }
        } else {
          // Countdowns show the remaining time: 25 minutes minus 5:30 elapsed prints 19:30.
          timeFormatter.print((totalDuration?.minus(elapsed)?.toPeriod(PeriodType.time().withMillisRemoved())))
        }
      } else {
        if (workType == 2) {
          "00:00"
        } else {
          // A countdown that has not started shows the configured pomodoro length.
          timeFormatter.print(PomoSettings.getInstance().newPomo().toPeriod(PeriodType.time().withMillisRemoved()))
        }
      }
    }

  private fun getStartedDuration(): Duration {
    val elapsed = Duration(startAt, DateTime.now())
      .minus(pauseDuration).toDuration()
    // Clamped at zero when startAt lies in the future or the paused time exceeds the span since
    // startAt.
    return if (elapsed.millis < 0) {
      Duration.ZERO
    } else {
      elapsed
    }
  }
}
