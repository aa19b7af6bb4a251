package com.briverex.itime.util.ext

import com.briverex.itime.util.absoluteInt
import org.joda.time.DurationFieldType
import org.joda.time.MutablePeriod

fun MutablePeriod.normalizePeriod() {
    // Each field is rewritten with absoluteInt of its value.
    for (fieldType in f()) {
        val value = U(fieldType)
        H(fieldType, absoluteInt(value))
    }
}

fun MutablePeriod.hasTimeFields(): Boolean {
    // True when any of these four values is non-zero.
    return n0() != 0 || k0() != 0 || m0() != 0 || g0() != 0
}

fun MutablePeriod.hasDateFields(): Boolean {
    return h0() != 0 || j0() != 0 || l0() != 0
}

fun MutablePeriod.hasSupportedFieldType(): Boolean {
    return g(DurationFieldType.l()) || g(DurationFieldType.g()) || g(DurationFieldType.j())
}
