package com.briverex.itime.util.ext

import com.nlf.calendar.Lunar

object LunarTextUtils {

    /** e.g. "八月十五", with the year in front ("二〇二四年八月十五") when [withYear]. */
    fun getLunarDayText(lunar: Lunar, withYear: Boolean): String =
        (if (withYear) "${lunar.yearInChinese}年" else "") + "${lunar.monthInChinese}月${lunar.dayInChinese}"

    /** The day's festival, or the lunar day when it has none. */
    fun getLunarFestival(lunar: Lunar): String = lunar.festivals.firstOrNull() ?: getLunarDayText(lunar, false)
}
