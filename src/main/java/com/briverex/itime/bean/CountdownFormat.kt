package com.briverex.itime.bean

/**
 * The units a countdown shows, as pattern letters: y years, M months, w weeks, d days, H hours,
 * m minutes, s seconds, S milliseconds (e.g. "ydHms", or "m" for time usage).
 */
class CountdownFormat private constructor(private val format: String) {

    val isShowMillisecond: Boolean get() = format.contains('S')

    override fun toString(): String = format

    override fun equals(other: Any?): Boolean = other is CountdownFormat && other.format == format

    override fun hashCode(): Int = format.hashCode()

    companion object {
        private const val DEFAULT = "ydHms"

        @JvmStatic
        fun fromString(format: String): CountdownFormat = CountdownFormat(format.ifBlank { DEFAULT })

        @JvmStatic
        fun getDefault(): CountdownFormat = CountdownFormat(DEFAULT)
    }
}
