/*
 * Helpers for MutablePeriod: normalizePeriod applies absoluteInt to every field the period type
 * holds, and the other functions report whether any date or time field is nonzero, or whether a
 * time unit is supported.
 */
package com.briverex.itime.util.ext

import com.briverex.itime.util.absoluteInt
import org.joda.time.DurationFieldType
import org.joda.time.MutablePeriod

fun MutablePeriod.normalizePeriod() {
    for (fieldType in fieldTypes) {
        val value = get(fieldType)
        set(fieldType, value.absoluteInt())
    }
}

fun MutablePeriod.hasDateFields(): Boolean {
    // Weeks count as a date field here, so a period of only weeks returns true.
    return years != 0 || months != 0 || weeks != 0 || days != 0
}

fun MutablePeriod.hasTimeFields(): Boolean {
    return hours != 0 || minutes != 0 || seconds != 0
}

fun MutablePeriod.hasSupportedFieldType(): Boolean {
    return isSupported(DurationFieldType.seconds()) || isSupported(DurationFieldType.hours()) || isSupported(DurationFieldType.minutes())
}
