/*
 * Builds a 2x2 countdown widget showing the days until the coming Saturday and until the first day
 * of the next vacation from HuangLiRepository. Dates use the format_mm_dd pattern, main texts use
 * the widget's text color and unit labels use a 0.3 mix of it. The companion caches one holder
 * through a weak reference.
 */
package com.briverex.itime.widget.small

import android.content.Context
import android.os.Build
import android.widget.RemoteViews
import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.db.repository.HuangLiRepository
import com.briverex.itime.util.ext.mixColor
import com.briverex.itime.util.ext.setTextColors
import com.briverex.itime.util.ext.updateWidgetBackground
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import org.joda.time.DateTimeConstants
import org.joda.time.Days
import org.joda.time.LocalDate
import java.lang.ref.WeakReference

class SmallHolidayWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    override fun getType(): WidgetType {
        return WidgetType.T2x2
    }

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.widget_2x2_holiday)
        updateWidgetBackground(widget, remoteViews, R.id.bg)

        val datePattern = context.getString(R.string.format_mm_dd)
        val today = LocalDate.now()
        // next Saturday; from Saturday on, the one of the following week
        val saturday = if (today.dayOfWeek < DateTimeConstants.SATURDAY) today.withDayOfWeek(DateTimeConstants.SATURDAY) else today.withDayOfWeek(DateTimeConstants.SATURDAY).plusWeeks(1)

        // Wednesday gives 3 days and Saturday gives 7; on Sunday withDayOfWeek returns the
        // previous Saturday of the same ISO week, and plusWeeks moves it to the next one, giving
        // 6.
        remoteViews.setTextViewText(R.id.tv_weekend_days, Days.daysBetween(today, saturday).days.toString())
        remoteViews.setTextViewText(R.id.tv_weekend_date, saturday.toString(datePattern))

        val vacation = HuangLiRepository.findNextVacation()
        // With no upcoming vacation the three vacation text views keep the layout's own text.
        vacation?.let {
            val vacationName = context.getString(R.string.count_holiday_still, it.term)
            val vacationBegin = HuangLiRepository.findVacationFirstDay(vacation)
            remoteViews.setTextViewText(R.id.tv_vacation_name, vacationName)
            remoteViews.setTextViewText(R.id.tv_vacation_date, vacationBegin.localDate.toString(datePattern))
            // The count runs from today to the vacation's first day, not to the matched record.
            remoteViews.setTextViewText(R.id.tv_vacation_days, Days.daysBetween(today, vacationBegin.localDate).days.toString())
        }

        val allTexts = listOf(R.id.tv_weekend, R.id.tv_weekend_days,
                R.id.tv_weekend_date, R.id.tv_vacation_name, R.id.tv_vacation_date,
                R.id.tv_vacation_days)
        remoteViews.setTextColors(allTexts, widget.textColor)

        val unitTexts = listOf(R.id.tv_weekend_unit, R.id.tv_vacation_unit)
        // Unit labels use the text color mixed at 0.3 so they read weaker than the numbers.
        remoteViews.setTextColors(unitTexts, mixColor(widget.textColor, .3F))
        return remoteViews
    }

    override fun getConfig(): WidgetLayoutStyleConfig {
        return WidgetLayoutStyleConfig(
                R.drawable.preview_small_widget_holiday, context.getString(R.string.holiday),
                3, true, false, true,
                WidgetLayoutStyleConfig.BG_SUPPORT_COLOR or WidgetLayoutStyleConfig.BG_SUPPORT_IMAGE,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S,
                true,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S,
                false,
                momentSelectDisable = true)
    }

    companion object {
        private var instance: WeakReference<SmallHolidayWidgetHolder>? = null
        /**
         * Reuses the cached holder while it is still reachable and otherwise creates and caches a
         * new one.
         */
        fun getInstance(context: Context): SmallHolidayWidgetHolder {
            val holder = instance?.get() ?: SmallHolidayWidgetHolder(context)
            if (instance == null) {
                instance = WeakReference(holder)
            } else if (instance?.get() == null) {
                instance = WeakReference(holder)
            }
            return holder
        }
    }
}
