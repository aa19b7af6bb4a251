/*
 * Builds, formats and parses iCalendar recurrence rules with the biweekly library and finds a
 * rule's next occurrence. Rules are made from a frequency plus an interval, weekday, month day or
 * month. They are written as iCalendar 2.0 RRULE text and parsed back with the same version.
 * nextDate iterates from a start date in the default time zone and skips past the current time, so
 * callers get an upcoming occurrence and not a past one.
 */
package com.briverex.itime.util

import androidx.annotation.IntRange
import biweekly.ICalVersion
import biweekly.io.ParseContext
import biweekly.io.TimezoneInfo
import biweekly.io.WriteContext
import biweekly.io.scribe.property.RecurrenceRuleScribe
import biweekly.parameter.ICalParameters
import biweekly.property.RecurrenceRule
import biweekly.util.DayOfWeek
import biweekly.util.Frequency
import biweekly.util.Recurrence
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.TimeZone

/**
 * Biweekly-based helpers for creating and parsing RRULE strings.
 */
object RecurrenceRules {
    fun dailyRule(interval: Int = 1): RecurrenceRule {
        // With interval 2 the rule repeats every other day.
        val recur = Recurrence.Builder(Frequency.DAILY).interval(interval).build()
        return RecurrenceRule(recur)
    }

    fun weeklyRule(dayOfWeek: DayOfWeek, interval: Int = 1): RecurrenceRule {
        val recur = Recurrence.Builder(Frequency.WEEKLY)
            .byDay(dayOfWeek)
            .interval(interval)
            .build()
        return RecurrenceRule(recur)
    }

    /**
     * Under RRULE rules, months shorter than dayOfMonth have no occurrence, so a rule for day 31
     * skips 30-day months.
     */
    fun monthlyRule(@IntRange(from = 1, to = 31) dayOfMonth: Int): RecurrenceRule {
        val recur = Recurrence.Builder(Frequency.MONTHLY)
            .byMonthDay(dayOfMonth)
            .build()
        return RecurrenceRule(recur)
    }

    fun yearlyRule(
        @IntRange(from = 1, to = 12) month: Int,
        @IntRange(from = 1, to = 31) day: Int
    ): RecurrenceRule {
        // BYMONTH with BYMONTHDAY fixes one date per year, so month 2 with day 29 occurs only in
        // leap years.
        val recur = Recurrence.Builder(Frequency.YEARLY)
            .byMonth(month)
            .byMonthDay(day)
            .build()
        return RecurrenceRule(recur)
    }

    fun RecurrenceRule.toRuleString(): String? = formatRule(this)

    /**
     * Values 1 to 6 map to Monday through Saturday, and 7 or any out-of-range number becomes
     * Sunday.
     */
    fun DayOfWeek.weekdayOf(@IntRange(from = 1, to = 7) dayOfWeek: Int): DayOfWeek {
        return when (dayOfWeek) {
            1 -> DayOfWeek.MONDAY
            2 -> DayOfWeek.TUESDAY
            3 -> DayOfWeek.WEDNESDAY
            4 -> DayOfWeek.THURSDAY
            5 -> DayOfWeek.FRIDAY
            6 -> DayOfWeek.SATURDAY
            else -> DayOfWeek.SUNDAY
        }
    }

    fun formatRule(rule: RecurrenceRule): String? {
        val scribe = RecurrenceRuleScribe()
        // The rule is written as iCalendar 2.0 with an empty TimezoneInfo.
        return scribe.writeText(rule, WriteContext(ICalVersion.V2_0, TimezoneInfo(), null))
    }

    fun parseRule(value: String): RecurrenceRule {
        val scribe = RecurrenceRuleScribe()
        val context = ParseContext().apply {
            version = ICalVersion.V2_0
        }
        // The text is parsed as iCalendar 2.0 with no data type and no parameters.
        return scribe.parseText(value, null, ICalParameters(), context)
    }

    /**
     * The iterator starts at the given date in the default time zone. This hasNext only checks
     * that the rule yields any occurrence at all; null also when none is left after now.
     */
    fun nextDate(rule: RecurrenceRule, date: LocalDate): LocalDate? {
        val recurrence = rule.getDateIterator(date.toDate(), TimeZone.getDefault())
        if (!recurrence.hasNext()) {
            return null
        }
        // Occurrences between the start date and now are skipped: a monthly rule on day 15,
        // checked on day 20, yields the 15th of the next month.
        recurrence.advanceTo(DateTime.now().toDate())
        // LocalDate(millis) turns the instant back into a date in the default zone.
        return if (recurrence.hasNext()) LocalDate(recurrence.next().time) else null
    }

    fun nextDateFromText(rule: String, date: LocalDate): LocalDate? {
        val recurrenceRule = parseRule(rule)
        return nextDate(recurrenceRule, date)
    }
}
