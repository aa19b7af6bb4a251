/*
 * Shows a live countdown or count-up for a Moment as a row of unit items (year to second, plus a
 * milliseconds item), with an optional prefix label. Each second, run() rebuilds a Joda
 * MutablePeriod from countdownBuilder, hides zero units except the last field, and shows the rest.
 * It notifies OnExpiredListener when every field is zero, then reposts itself on a main-looper
 * Handler. Ticking starts in onResume and stops in onPause, which are reached from lifecycle
 * callbacks, the LifecycleListener interface and setVisibility. Styling setters fan out to the
 * seven entries of items and separately to itemMills, which is not in that list.
 */
package com.briverex.itime.ui.text

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.FontManager
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.getTargetDateTime
import com.briverex.itime.util.ext.setGone
import com.briverex.itime.util.ext.show
import org.joda.time.DurationFieldType
import org.joda.time.MutablePeriod

class CountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), Runnable, LifecycleListener,
    DefaultLifecycleObserver {
    /**
     * Hidden at creation; run() shows it for a few ticks when showPrefix is set.
     */
    private lateinit var prefixTextView: TextView

    private lateinit var itemYear: CountdownItem
    private lateinit var itemMonth: CountdownItem
    private lateinit var itemWeek: CountdownItem
    private lateinit var itemDay: CountdownItem
    private lateinit var itemHour: CountdownItem
    private lateinit var itemMinute: CountdownItem
    private lateinit var itemSecond: CountdownItem
    private lateinit var itemMills: CountdownMillsItem
    /**
     * Kept so setItemOrientation can reapply the colour after changing orientation.
     */
    var mTextColor = Color.WHITE
    /**
     * Last value passed to setMargin; measureWidth adds it fourteen times, once for each side of
     * the seven unit items.
     */
    private var margin = 0
    var showPrefix = false
    /**
     * Counts the ticks the prefix has been shown; reset whenever moment is replaced.
     */
    private var prefixTickCount = 0

    var onExpiredListener: OnExpiredListener? = null
    /**
     * Rebuilt from countdownBuilder by measureWidth, getPeriodCount and every run() tick.
     */
    private lateinit var period: MutablePeriod
    var moment: Moment = Moment()
        set(value) {
            field = value
            // A new builder replaces the old one, so the next tick computes from the new moment.
            countdownBuilder = CountdownBuilder(context).setMoment(value)
            prefixTickCount = 0
            if (value.countdownFormat.isShowMillisecond) {
                itemMills.show()
            } else {
                itemMills.setGone()
            }
        }
    /**
     * Bound to the main looper so every run() tick updates the views on the UI thread.
     */
    private val handler: Handler = Handler(context.mainLooper)
    var countdownBuilder: CountdownBuilder = CountdownBuilder(context).setMoment(moment)

    /**
     * Must be initialised before the init block below, because initViews adds to this list during
     * construction.
     */
    private val items =
        mutableListOf<CountdownItem>()


    override fun onPause() {
        handler.removeCallbacks(this)
        itemMills.onPause()
    }

    override fun onResume() {
        // Removing first keeps only one chain of ticks alive; otherwise repeated resumes would
        // post extra chains and the view would update more than once a second.
        handler.removeCallbacks(this)
        handler.post(this)
        itemMills.onResume()
    }


    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        onPause()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        onResume()
    }

    init {
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.CountdownView,
            defStyleAttr,
            defStyleRes
        )
        // Set again at the end of initViews.
        gravity = Gravity.CENTER
        initViews()
        // The colour and orientation calls need the views from initViews, so they must come after
        // it.
        setTextColor(attributes.getColor(R.styleable.CountdownView_text_color, Color.WHITE))
        setItemOrientation(attributes.getInt(R.styleable.CountdownView_item_orientation, LinearLayout.VERTICAL))
    }


    /**
     * Maps a period field to its index in items, which matches the setType numbers and insertion
     * order in initViews; any other field type maps to the day slot, 3.
     */
    private fun fieldTypeIndex(fieldType: DurationFieldType): Int {
        return when (fieldType) {
            DurationFieldType.years() -> { 0 }
            DurationFieldType.months() -> { 1 }
            DurationFieldType.weeks() -> { 2 }
            DurationFieldType.days() -> { 3 }
            DurationFieldType.hours() -> { 4 }
            DurationFieldType.minutes() -> { 5 }
            DurationFieldType.seconds() -> { 6 }
            else -> { 3 }
        }
    }


    private fun initViews() {
        prefixTextView = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = dpToPx(8)
            }
            setGone()
        }
        itemYear = CountdownItem(context).apply {
            setType(0)
        }
        itemMonth = CountdownItem(context).apply {
            setType(1)
        }
        itemWeek = CountdownItem(context).apply {
            setType(2)
        }
        itemDay = CountdownItem(context).apply {
            setType(3)
        }
        itemHour = CountdownItem(context).apply {
            setType(4)
        }
        itemMinute = CountdownItem(context).apply {
            setType(5)
        }
        itemSecond = CountdownItem(context).apply {
            setType(6)
        }
        itemMills = CountdownMillsItem(context)

        items.apply {
            add(itemYear)
            add(itemMonth)
            add(itemWeek)
            add(itemDay)
            add(itemHour)
            add(itemMinute)
            add(itemSecond)
        }

        // Order of addView sets the on-screen order: prefix, then year through second, then
        // milliseconds.
        addView(prefixTextView)
        addView(itemYear)
        addView(itemMonth)
        addView(itemWeek)
        addView(itemDay)
        addView(itemHour)
        addView(itemMinute)
        addView(itemSecond)
        addView(itemMills)
        gravity = Gravity.CENTER
    }

    /**
     * Estimates the needed width from the current period. Year, day, hour, minute and second are
     * always counted, even when zero, but weeks and months only when non-zero. With months 2 and
     * weeks 0, the month item is measured with "2" and the week item is skipped.
     */
    fun measureWidth(): Float {
        period = countdownBuilder.buildPeriod()
        val weeks: Int = period.weeks
        val months: Int = period.months

        var measureWidth = 0f
        measureWidth += itemYear.measureWidth(period.years.toString())

        if (weeks != 0) {
            measureWidth += itemWeek.measureWidth(weeks.toString())
        }

        if (months != 0) {
            measureWidth += itemMonth.measureWidth(months.toString())
        }


        measureWidth += itemDay.measureWidth(period.days.toString())
        measureWidth += itemHour.measureWidth(period.hours.toString())
        measureWidth += itemMinute.measureWidth(period.minutes.toString())
        measureWidth += itemSecond.measureWidth(period.seconds.toString())
        measureWidth += margin * 14
        measureWidth += itemMills.layoutParams.width

        return measureWidth
    }

    /**
     * Does not update margin, so measureWidth keeps using the last setMargin value.
     */
    fun setItemMargins(l: Int, t: Int, r: Int, b: Int) {
        for (item in items) {
            val layoutParams = item.layoutParams as LayoutParams
            layoutParams.setMargins(l, t, r, b)
        }
        (itemMills.layoutParams as LayoutParams)
            .setMargins(l, t, r, b)
    }

    fun setItemTextSize(valueSize: Float, unitSize: Float = 0f) {
        for (item in items) {
            item.setValueTextSize(valueSize)
        }
        for (item in items) {
            item.setUnitTextSize(unitSize)
        }
        itemMills.apply {
            setValueTextSize(valueSize)
            setUnitTextSize(unitSize)
            // Runs after both sizes are set, so it sees the final text sizes.
            fixWidth()
        }
    }

    /**
     * Counts non-zero fields of a freshly built period; 1 day, 0 hours and 5 minutes gives 2.
     */
    fun getPeriodCount(): Int {
        period = countdownBuilder.buildPeriod()
        var count = 0
        for(fieldType in period.fieldTypes) {
            if (period.get(fieldType) != 0) count ++
        }
        return count
    }


    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        onPause()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        onPause()
    }

    /**
     * Runs once per second while resumed, on the main thread.
     */
    override fun run() {
        period = countdownBuilder.buildPeriod()
        val targetDateTime = moment.getTargetDateTime()
        // For a repeating moment that has passed its target with an anniversary mode set, the
        // builder's moment replaces this one. Through the setter, that also creates a new builder.
        // This tick's period was already built from the old builder.
        if (moment.periodType != 0) {
            if (countdownBuilder.isPastTarget() && moment.anniversaryMode != 0) {
                moment = countdownBuilder.getMoment()
            }
        }
        // Hides the items for fields that this period type does not carry.
        for(fieldType in CountdownBuilder.getFieldTypes()) {
            if (!period.isSupported(fieldType)) {
                items[fieldTypeIndex(fieldType)].setGone()
            }
        }


        var allZero = true
        // Zero fields are hidden unless they are the last field. With fields days, hours, minutes,
        // seconds valued 0, 3, 0, 0, days and minutes are hidden, hours shows 3 and seconds shows
        // 0.
        for ((index, fieldType) in period.fieldTypes.withIndex()) {
            val unitValue = period.get(fieldType)
            if (unitValue != 0) {
                allZero = false
            }
            val item = items[fieldTypeIndex(fieldType)]
            when (unitValue) {
                0 -> {
                    // 值为 0 时隐藏，仅最后一个单位仍显示
                    if (index < period.fieldTypes.size - 1) {
                        item.setGone()
                    } else {
                        item.show()

                        item.setValue(unitValue.toString())
                    }
                }
                else -> {
                    item.show()
                    item.setValue(unitValue.toString())
                }
            }

        }

        // Fires on every tick for which all fields are zero, since the tick keeps reposting.
        if (allZero) {
            onExpiredListener?.onExpired()
        }

        // 刚打开 显示标题
        if (showPrefix || prefixTextView.visibility == View.VISIBLE) {
            // The label reads as counting until when the target is still ahead, otherwise as
            // counting since.
            if (targetDateTime.isAfterNow) {
                prefixTextView.text = context.getString(R.string.count_until_only)
            } else {
                prefixTextView.text = context.getString(R.string.count_since_only)
            }
            prefixTextView.show()
            // Starting from 0, the fourth tick raises the count to 4, which clears showPrefix and
            // hides the label again.
            prefixTickCount++
            if (prefixTickCount > 3) {
                prefixTickCount = 0
                showPrefix = false
                prefixTextView.setGone()
            }
        }




        // Keeps ticking until onPause removes the pending callback.
        handler.postDelayed(this, 1000L)
    }

    /**
     * Changing orientation is followed by reapplying the stored margin and colour to every item.
     */
    fun setItemOrientation(orientation: Int = LinearLayout.VERTICAL) {
        for (item in items) {
            item.setOrientation(orientation)
        }
        itemMills.setOrientation(orientation)

        setMargin(margin)
        setTextColor(mTextColor)
    }

    /**
     * Records the margin for measureWidth and applies it to all four sides of every item,
     * including itemMills.
     */
    fun setMargin(margin: Int) {
        this.margin = margin
        for (item in items) {
            val layoutParams = item.layoutParams as LayoutParams
            layoutParams.setMargins(margin, margin, margin, margin)
        }
        (itemMills.layoutParams as LayoutParams)
            .setMargins(margin, margin, margin, margin)
    }

    /**
     * Called from run() when every period field is zero.
     */
    interface OnExpiredListener {
        fun onExpired()
    }


    /** Shows the values in the numeral typeface chosen in the settings. */
    fun applyStyle() {
        val typeface = FontManager.instance.currentTypeface
        for (item in items) item.setValueTypeface(typeface)
        // itemMills is not in items, so it gets the typeface separately.
        itemMills.setValueTypeface(typeface)
    }

    /**
     * Applies the same padding on all four sides of the whole layout.
     */
    fun setPadding(padding: Int) {
        super.setPadding(padding, padding, padding, padding)
    }

    fun setTextColor(@ColorInt color: Int) {
        // Stored so later calls to setItemOrientation can reapply it.
        mTextColor = color
        prefixTextView.setTextColor(mTextColor)
        for (item in items) {
            item.setTextColor(mTextColor)
        }
        itemMills.setTextColor(mTextColor)
    }

    // 每个item内部 内容与单位的间距
    fun setUnitsMargin(unitMargin: Int) {
        for (item in items) {
            item.setUnitMargin(unitMargin)
        }
        // itemMills is not in items, so it is updated separately.
        itemMills.setUnitMargin(unitMargin)
    }


    /**
     * Showing the view starts ticking and hiding it stops ticking, before the visibility itself
     * changes.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            onResume()
        } else {
            onPause()
        }
        super.setVisibility(visibility)

    }
}
