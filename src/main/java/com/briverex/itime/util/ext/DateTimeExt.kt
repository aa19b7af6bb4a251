package com.briverex.itime.util.ext

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import com.blankj.utilcode.util.Utils
import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import com.briverex.itime.R
import com.briverex.itime.util.LocaleUtil
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.Interval
import org.joda.time.LocalTime
import org.joda.time.PeriodType
import org.joda.time.ReadableInstant
import org.joda.time.format.DateTimeFormat
import java.util.Calendar

/**
 * 获取当天的开始时间 (00:00:00)
 */
fun DateTime.toStartOfDay(): DateTime {
    // Built in the default zone, not the receiver's; if midnight is skipped by a DST change this
    // constructor throws.
    return DateTime(year, monthOfYear, dayOfMonth, 0, 0)
}

/**
 * 判断当前日期是否在指定的开始和结束日期之间
 * @param start 开始日期
 * @param end 结束日期
 * @return 如果在范围内返回 true，否则返回 false
 */
fun <T : ReadableInstant> T.isBetween(start: ReadableInstant, end: ReadableInstant): Boolean {
    return Interval(start, end).contains(this)
}

fun <T : ReadableInstant> T.isTomorrow(): Boolean {
    val now = DateTime.now()
    val startOfTomorrow = now.plusDays(1).toLocalDate().toDateTimeAtStartOfDay()
    val endOfTomorrow = now.plusDays(2).toLocalDate().toDateTimeAtStartOfDay()
    return Interval(startOfTomorrow, endOfTomorrow).contains(this)
}

fun LocalTime.isZeroPeriod(): Boolean {
    return hourOfDay == 0 && minuteOfHour == 0
}

fun LocalDate.isDefaultDate(): Boolean {
    return LocalDate.now() == this
}

/**
 * 将时间格式化为 HH:mm（24 小时制）
 * @receiver LocalTime 时间
 * @return 格式化后的时间字符串
 */
fun LocalTime.formatTime(): String {
    return DateTimeFormat.forPattern("HH:mm").print(this)
}

/**
 * 将日期格式化为 MM/dd 格式
 * @receiver LocalDate 日期
 * @return 格式化后的日期字符串
 */
fun LocalDate.formatMonthDay(): String {
    return DateTimeFormat.forPattern("MM/dd").print(this)
}

/**
 * 按当前语言格式化日期，可附带星期几
 * @receiver LocalDate 日期
 * @param formatWeekday 是否包含周几
 * @return 格式化后的日期字符串
 */
fun LocalDate.formatDateWithWeekday(formatWeekday: Boolean = false): String {
    val pattern = DateTimeFormat.mediumDate()
    val current = LocaleUtil.currentLocale
    // The locale is read on every call, so a language change applies at once.
    val stringBuilder = StringBuilder(pattern.withLocale(current).print(this))
    if (formatWeekday) {
        stringBuilder.apply {
            append(" ")
            append(this@formatDateWithWeekday.formatWeekday())
        }
    }
    return stringBuilder.toString()
}

/**
 * 按指定风格格式化日期
 * @receiver LocalDate 日期
 * @param style 风格 0 阳历 1 阴历
 * @return 格式化后的日期字符串
 */
fun LocalDate.formatDateStyle(style: Int = 0): String {
    // Any style other than 1 gives the solar format without a weekday.
    return if (style == 1) {
        toLunar().toString()
    } else {
        formatDateWithWeekday(false)
    }
}

/**
 * 格式化日期时间为星期几 E 格式
 * @receiver LocalDate 日期
 * @return 格式化后的星期字符串
 */
fun LocalDate.formatWeekday(): String {
    return DateTimeFormat
        .forPattern("E")
        .withLocale(LocaleUtil.currentLocale)
        .print(this)
}

/**
 * 将 DateTime 转换为 Unix 时间戳（秒）
 * @receiver DateTime 时间
 * @return Unix 时间戳（秒）
 */
fun DateTime.toEpochSeconds(): Long {
    // Long division drops the remainder; negative values round toward zero, e.g. -1500 gives -1.
    return millis / 1000
}

/**
 * 计算从开始时间到目标时间的进度
 * @receiver DateTime 开始时间
 * @param targetTime 目标时间
 * @param currentTime 当前时间，默认为当前系统时间
 * @return 已过时长与总时长之比
 */
fun DateTime.calculateProgress(
    targetTime: DateTime,
    currentTime: DateTime = DateTime.now()
): Float {
    val totalDuration = Duration(this, targetTime)
    val passedDuration = Duration(this, currentTime)
    // Not clamped: below 0 before the start, above 1 after the target; a zero denominator gives
    // Infinity or NaN, not an exception.
    return (passedDuration.millis / totalDuration.millis.toFloat())
}

/**
 * 将 LocalDate 转换为 Calendar
 * @receiver LocalDate 日期
 * @return 对应的 Calendar 实例
 */
fun LocalDate.toCalendar(): Calendar {
    // Only the date is set, so hour, minute, second and millisecond keep the current time;
    // Calendar months start at 0.
    return Calendar.getInstance().apply {
        set(this@toCalendar.year, this@toCalendar.monthOfYear - 1, this@toCalendar.dayOfMonth)
    }
}

/**
 * 根据当前日期获取当天的结束时间 (23:59:59)
 * @receiver LocalDate 日期
 * @return 当天的结束时间 DateTime
 */
fun LocalDate.toEndOfDay(): DateTime {
    // The time has zero milliseconds, so the last 999 ms of the day lie after it.
    return toDateTime(LocalTime(23, 59, 59))
}

/**
 * 格式化时长为小时格式
 * @receiver Duration 时间段
 * @param isShowUnit 是否显示单位
 * @param hourSize h 数字字体大小
 * @param unitSize h 单位字体大小
 * @param isBold 是否数字字体加粗
 * @return 格式化后的 "h" 字符串，保留一位小数
 */
fun Duration.formatHoursSpan(
    isShowUnit: Boolean = true,
    hourSize: Int = 18,
    unitSize: Int = 12,
    isBold: Boolean = false,
): SpannableStringBuilder {
    // 将时长转换为 Period
    val period = this.toPeriod(PeriodType.time())

    // 获取小时和分钟
    val hours = period.hours
    val minutes = period.minutes
    // For example, 1 h 30 min gives 1 + 30 / 60 = 1.5.
    val totalHours = hours + (minutes / 60.0f)

    val formattedTime = SpannableStringBuilder()

    // Sizes are in dp because the second argument is true.
    val hoursFormat = AbsoluteSizeSpan(hourSize, true)
    val context = Utils.getApp()
    var hoursText = context.getString(R.string.count_unit_hours)
    // An empty duration shows "0"; with zero hours the number is minutes and the unit switches to
    // minutes.
    if (minutes == 0) {
        formattedTime.append(hours.toString(), hoursFormat, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    } else if (hours == 0) {
        formattedTime.append(minutes.toString(), hoursFormat, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        hoursText = context.getString(R.string.count_unit_minute)
    } else {
        // format uses the default locale, so the decimal separator may be a comma.
        formattedTime.append(
            "%.1f".format(totalHours),
            hoursFormat,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
    // 数字是否加粗
    if (isBold) {
        // The bold span covers only the number because it is set before the unit is appended.
        formattedTime.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            formattedTime.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    // 显示小时的字样
    if (isShowUnit) {
        formattedTime.append(
            hoursText, AbsoluteSizeSpan(unitSize, true),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
    return formattedTime
}

fun Duration.formatHours(isShowUnit: Boolean = false): String {
    val period = this.toPeriod(PeriodType.time())

    // 获取小时和分钟
    val hours = period.hours
    val minutes = period.minutes
    // Unlike formatHoursSpan, 30 minutes shows as "0.5" hours here, and the unit is always hours.
    val totalHours = hours + (minutes / 60.0f)
    return StringBuilder().apply {
        if (minutes == 0) {
            append(hours)
        } else {
            append("%.1f".format(totalHours))
        }

        // 添加单位
        if (isShowUnit) {
            append(Utils.getApp().getString(R.string.count_unit_hours))
        }
    }.toString()
}

fun Solar.solarToLocalDate(): LocalDate {
    return LocalDate(
        this.year,
        this.month,
        this.day
    )
}

fun LocalDate.toLunar(): Lunar {
    return this.toSolar().lunar
}

fun DateTime.toSolar(): Solar {
    // Uses the fields in the DateTime's own zone.
    return Solar(
        this.year,
        this.monthOfYear,
        this.dayOfMonth
    )
}

fun LocalDate.toSolar(): Solar {
    return Solar(
        this.year,
        this.monthOfYear,
        this.dayOfMonth
    )
}
