/*
 * Converts between lunar calendar dates and formats Gregorian dates and times. normalizeLunarDate
 * turns an overflowing month or day into a valid lunar date by recursion. parseLunarDate reads a
 * textual lunar date back into a Lunar, using negative month numbers to ask the calendar library
 * for leap months.
 */
package com.briverex.itime.util

import com.nlf.calendar.Lunar
import com.nlf.calendar.LunarYear
import com.umeng.umcrash.UMCrash
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import kotlin.math.abs

object TimeUtils {
    private val LUNAR_MONTH_NAMES = arrayOf(
        "", "正", "二", "三", "四", "五", "六", "七",
        "八", "九", "十", "冬", "腊"
    )
    private val MONTH_NUMBERS = arrayOf(
        "", "一", "二", "三", "四", "五", "六", "七",
        "八", "九", "十", "十一", "十二"
    )

    fun normalizeLunarDate(year: Int, month: Int, day: Int, isLeap: Boolean): Lunar {
        val lunarYear = LunarYear.fromYear(year)
        var lunarMonth = month
        var lunar = lunarYear.getMonth(lunarMonth)
        // A negative month that the year lacks is retried as the matching regular month.
        if (lunar == null && lunarMonth < 1) {
            lunarMonth = abs(lunarMonth)
            lunar = lunarYear.getMonth(lunarMonth)
        }
        // Months past twelve roll into the next year; for example, month 14 becomes month 2 of
        // year + 1.
        if (lunarMonth > 12) {
            return normalizeLunarDate(year + 1, lunarMonth - 12, day, isLeap)
        }
        // An unresolved month is logged with its inputs, and then the !! below throws.
        if (lunar == null) {
            UMCrash.generateCustomLog("$year-$lunarMonth-$day-$isLeap", "CUSTOM")
        }
        lunar!!
        if (isLeap) {
            // clamp the day to the length of the month
            if (day > (lunar.dayCount)) {
                return Lunar(year, lunarMonth, (lunar.dayCount))
            }
        } else {
            // carry the surplus days over into the following month
            if (day > (lunar.dayCount)) {
                // The surplus carries forward: day 31 in a 29-day month becomes day 2 of the next
                // month. From month 12, this reaches the year rollover.
                return normalizeLunarDate(year, lunarMonth + 1, day - (lunar.dayCount), false)
            }
        }
        return Lunar(year, lunarMonth, day)
    }

    fun formatDate(date: DateTime): String {
        val pattern = DateTimeFormat.mediumDate().withLocale(LocaleUtil.currentLocale)
        return pattern.print(date)
    }

    fun parseLunarDate(lunarString: String): Lunar {
        val builder = StringBuilder(lunarString)
        val yearIndex = builder.indexOf(ContactEventsLoader.yearMarker)
        if (yearIndex == -1) throw RuntimeException("wrong lunar date format:$lunarString")
        val leapIndex = builder.indexOf("闰")
        val isLeapMonth = leapIndex > -1
        if (isLeapMonth) {
            builder.delete(leapIndex, leapIndex + 1)
        }
        val yearStr = builder.substring(0, yearIndex)
        builder.delete(0, yearIndex + 1)
        // Each year character becomes the decimal string of its index in LunarUtil.NUMBER, and the
        // pieces are joined. An empty year part makes reduce throw.
        val yearNums = yearStr.map { com.nlf.calendar.util.LunarUtil.NUMBER.indexOf(it.toString()).toString() }
        val year = (yearNums.reduce { acc, s -> acc + s }).toInt()

        val day = com.nlf.calendar.util.LunarUtil.DAY.indexOf(builder.substring(builder.length - 2))
        builder.delete(builder.length - 2, builder.length)
        var month =
            builder.deleteCharAt(builder.indexOf("月")).toString().let { monthStr ->
                LUNAR_MONTH_NAMES.indexOf(monthStr).let {
                    if (it == -1) {
                        MONTH_NUMBERS.indexOf(monthStr)
                    } else {
                        it
                    }
                }
            }

        if (month == -1) throw RuntimeException("wrong lunar date format:$lunarString")

        val lunarYear = LunarYear(year)
        // If the year has no leap month with that number, the regular month is used instead.
        month = (lunarYear.getMonth(
            (if (isLeapMonth) month * -1 else month)
        ) ?: lunarYear.getMonth(month)).month
        return Lunar(year, month, day)
    }
    fun formatTime(dateTime : DateTime) : String{
        // Always uses the 24-hour clock regardless of locale, so 9:05 pm prints as 21:05.
        return DateTimeFormat.forPattern("HH:mm").print(dateTime)
    }
}
