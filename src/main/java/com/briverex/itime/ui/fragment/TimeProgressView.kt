/*
 * Shows how much of the current day, week, month and year is still left, as four animated progress
 * bars. calculatePercent turns each period into seconds left from now to the period's end, divided
 * by the period's length, and stores the results. run recalculates, animates each bar from the
 * value it last showed to the new one, remembers the new value, and reposts itself every minute on
 * mHandler. Attaching starts the first run after a short delay, detaching cancels the pending run,
 * and becoming visible recalculates without animating.
 */
package com.briverex.itime.ui.fragment

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.briverex.itime.databinding.ItemTimeProgressBinding
import org.joda.time.DateTime
import org.joda.time.Interval
import org.joda.time.LocalDate

class TimeProgressView : FrameLayout, Runnable {

    private val mHandler = Handler()
    private lateinit var mBinding: ItemTimeProgressBinding

    private var mTodayPercent = 1f
    private var mWeekPercent = 1f
    private var mMonthPercent = 1f
    private var mYearPercent = 1f

    /**
     * Values the bars showed last, used as animation start points; they begin at 1 so the first
     * run animates from full down to the current value.
     */
    private var mTmpTodayPercent = 1f
    private var mTmpWeekPercent = 1f
    private var mTmpMonthPercent = 1f
    private var mTmpYearPercent = 1f

    private val DAY_IN_SECONDES = 24f * 60f * 60f
    private val WEEK_IN_SECONDES = 7f * DAY_IN_SECONDES

    constructor(context: Context) : super(context) {
        setUp(context)
    }

    constructor(context: Context, mAttributeSet: AttributeSet) : super(context, mAttributeSet) {
        setUp(context)
    }

    fun calculatePercent() {
        // calculate today
        val now = DateTime.now()
        val tomorrow = LocalDate().plusDays(1)
        val todayInt = Interval(now, tomorrow.toDateTimeAtStartOfDay())
        // A fixed 86400-second day is the divisor, so at 18:00 the six hours to midnight give
        // 21600 / 86400 = 0.25.
        mTodayPercent = todayInt.toDuration().standardSeconds.toFloat() / DAY_IN_SECONDES

        // calculate week
        val endWeek = now.plusDays(8 - now.dayOfWeek).toLocalDate()
        val weekInt = Interval(now, endWeek.toDateTimeAtStartOfDay())
        mWeekPercent = weekInt.toDuration().standardSeconds.toFloat() / WEEK_IN_SECONDES

        // calculate month
        val startAtMonth = DateTime(now.year, now.monthOfYear, 1, 0, 0)
        val endAtMonth = startAtMonth.plusMonths(1)
        val monthInt = Interval(startAtMonth, endAtMonth)
        val monthTmp = Interval(now, endAtMonth)
        // Unlike day and week, the divisor is the real month length, so 15 days left in a 30-day
        // month gives 0.5.
        mMonthPercent = monthTmp.toDuration().standardSeconds.toFloat() / monthInt.toDuration().standardSeconds.toFloat()

        // calculate year
        val startAtYear = DateTime(now.year, 1, 1, 0, 0)
        val endAtYear = startAtYear.plusYears(1)
        val yearInt = Interval(startAtYear, endAtYear)
        val yearTmp = Interval(now, endAtYear)
        mYearPercent = yearTmp.toDuration().standardSeconds.toFloat() / yearInt.toDuration().standardSeconds.toFloat()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        calculatePercent()
        // The 1500 ms delay gives the first animated run time after attach; later runs reschedule
        // themselves from run.
        mHandler.postDelayed(this, 25 * 60)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler.removeCallbacks(this)
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        mHandler.removeCallbacks(this)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // This only refreshes the stored values; the mTmp fields stay as they were, so the next
        // run still animates from what the bars last showed.
        if (visibility == VISIBLE) {
            calculatePercent()
        }
    }

    override fun run() {
        // Recalculates, then animates from the previously shown value to the current one.
        calculatePercent()
        mBinding.today.animateProgress(mTmpTodayPercent, mTodayPercent)
        mBinding.week.animateProgress(mTmpWeekPercent, mWeekPercent)
        mBinding.month.animateProgress(mTmpMonthPercent, mMonthPercent)
        mBinding.year.animateProgress(mTmpYearPercent, mYearPercent)

        mTmpTodayPercent = mTodayPercent
        mTmpWeekPercent = mWeekPercent
        mTmpMonthPercent = mMonthPercent
        mTmpYearPercent = mYearPercent

        // Reposting keeps the loop going once a minute until removeCallbacks cancels it.
        mHandler.postDelayed(this, 60 * 1000)
    }

    fun setUp(context: Context) {
        mBinding = ItemTimeProgressBinding.inflate(LayoutInflater.from(context), this, true)
    }
}
