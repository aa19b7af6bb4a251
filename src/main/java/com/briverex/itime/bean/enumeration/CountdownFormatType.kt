/*
 * Enumerates countdown display formats by integer id and maps each one to a Joda PeriodType with
 * milliseconds stripped. valueOf and the ObjectBox converter both fall back to YDHms for unknown
 * ids, while intValueOf uses its own separate numbering. nextType walks the ids in a ring of eight
 * and can skip the time-only formats.
 */
package com.briverex.itime.bean.enumeration

import io.objectbox.converter.PropertyConverter
import org.joda.time.PeriodType

public enum class CountdownFormatType(val id: Int) {

    YDHms(0),
    DHms(1),
    YMDHms(2),
    YWDHms(3),
    YMWDHms(4),
    Hms(5),
    ms(6),
    s(7);

    /**
     * YMDHms falls to the else branch, giving years, months, days and time. withMillisRemoved then
     * applies to whichever PeriodType the branch returns.
     */
    fun toPeriodType(): PeriodType {
        return when (this) {
            YDHms -> PeriodType.yearDayTime()
            DHms -> PeriodType.dayTime()
            YWDHms -> PeriodType.yearWeekDayTime()
            YMWDHms -> PeriodType.standard()
            Hms -> PeriodType.time()
            ms -> PeriodType.time().withHoursRemoved()
            s -> PeriodType.seconds()
            else -> PeriodType.yearMonthDayTime()
        }.withMillisRemoved()
    }

    companion object {
        fun valueOf(id: Int): CountdownFormatType {
            return when (id) {
                1 -> DHms
                2 -> YMDHms
                3 -> YWDHms
                4 -> YMWDHms
                5 -> Hms
                6 -> ms
                7 -> s
                else -> YDHms
            }
        }

        // This mapping does not follow id: YMDHms maps to 0
        fun intValueOf(countdownFormatType: CountdownFormatType): Int {
            return when (countdownFormatType) {
                YDHms -> 1
                DHms -> 2
                YWDHms -> 3
                YMWDHms -> 4
                Hms -> 5
                ms -> 6
                s -> 7
                else -> 0
            }
        }

        /**
         * Example: s (id 7) gives (7+1)%8=0, which is YDHms. With allPrecision false, Hms (id 5)
         * skips ms and s and wraps around to YDHms. The recursion ends because ids 0–4 are never
         * skipped.
         */
        fun nextType(type: CountdownFormatType, allPrecision: Boolean): CountdownFormatType {
            val next: CountdownFormatType = valueOf((type.id + 1) % 8)
            return if (allPrecision) next else {
                if (Hms == next || ms == next || s == next) {
                    nextType(next, allPrecision)
                } else {
                    next
                }
            }
        }
    }

    class CountdownFormatTypeConverter : PropertyConverter<CountdownFormatType, Int> {
        /**
         * Scans values() for an entry with a matching id. A null or unmatched stored value reads
         * back as YDHms.
         */
        override fun convertToEntityProperty(databaseValue: Int?): CountdownFormatType {
            return databaseValue?.let {
                for (e in CountdownFormatType.values()) {
                    if (e.id == it) {
                        return e
                    }
                }
                return YDHms
            } ?: YDHms
        }

        override fun convertToDatabaseValue(entityProperty: CountdownFormatType?): Int {
            return entityProperty?.id ?: YDHms.id
        }
    }
}
