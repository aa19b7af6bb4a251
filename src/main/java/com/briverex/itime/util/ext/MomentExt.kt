/*
 * Extension helpers for Moment that sort lists, compute anniversary counts and progress, build
 * display strings and tint views from the moment image. The text builders are layered: getDateText
 * and getDetailedDateText prepend getAnniversaryText, which relies on getAnniversaryCount and
 * getCountLabel. The progress, display and day-comparison helpers all resolve the target instant
 * through getTargetDateTime. Background tinting is suspend because it may decode the image off the
 * main thread.
 */
package com.briverex.itime.util.ext

import android.content.Context
import android.view.View
import androidx.palette.graphics.Palette
import theme.AppColors
import com.blankj.utilcode.util.Utils
import com.nlf.calendar.Solar
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.activity.MomentActivity
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.GlideRequest
import com.briverex.itime.util.formatDateTime
import com.briverex.itime.util.getImageOrDefault
import comparator.ModeOneComparator
import comparator.ModeTwoComparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.Period
import uuid.UuidGenerator
import java.util.HashMap
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 根据保存的排序规则排序
 */
fun MutableList<Moment>.sortByStoredMode() {
    // The stored mode defaults to 1 when the preference is unset, which selects ModeOneComparator.
    val sortMode: Int by Preference("KEY_SORT_MODE", 1)
    sortByMode(sortMode)
}

/**
 * 根据排序模式排序
 */
fun MutableList<Moment>.sortByMode(mode: Int) {
    // Mode 0 orders by position and mode 2 uses ModeTwoComparator; 1 and any unknown value fall
    // through to ModeOneComparator.
    when (mode) {
        0 -> {
            // Sort by position
            if (size > 1) {
                sortWith(compareBy { it.position })
            }
        }
        2 -> {
            sortWith(ModeTwoComparator())
        }
        else -> {
            sortWith(ModeOneComparator())
        }
    }
}

fun Moment.resetUuid() {
    uuid = UuidGenerator.generate()
}

/**
 * 纪念日计数
 */
fun Moment.getAnniversaryCount(): Int {
    // Moments that are not anniversaries always count 0.
    if (!isAnniversary) return 0

    val sourceSolar = sourceSolarDate
    // Solar dates count whole years between the source day and today, e.g. a source nine years and
    // one day back gives 9; lunar dates subtract lunar years minus one, so lunar years 10 apart
    // give 9.
    val count = if (dateType == 0) {
        val nowDate = LocalDate.now()
        abs(Period(sourceSolar.toStartDateTime(), nowDate.toDateTimeAtStartOfDay()).years)
    } else {
        val sLunar = sourceSolar.toLunar()
        val cSolar = solarDate.toSolar()
        val cLunar = cSolar.lunar
        cLunar.year - sLunar.year - 1
    }
    // A negative result, for example from a future source date in the lunar branch, is clamped to
    // 0.
    return if (count < 0) 0 else count
}

/**
 * 纪念日文本
 */
fun Moment.getAnniversaryText(withUnit: Boolean = true, withStatus: Boolean = false): String {
    if (!isAnniversary) return ""

    var count = getAnniversaryCount()
    // Mode 1 shows the count one higher, so a computed 3 renders as 4.
    if (anniversaryMode == 1) {
        count += 1
    }

    val builder = StringBuilder()
    builder.append(count)
    if (withUnit) {
        builder.append(getCountLabel())
        builder.append(" ")
    }

    if (withStatus) {
        val targetDate = getTargetDateTime()
        // The status word depends only on whether the target instant is still ahead of now.
        if (targetDate.isAfterNow) {
            builder.append(Utils.getApp().getString(R.string.still))
        } else {
            builder.append(Utils.getApp().getString(R.string.since))
        }
    }
    return builder.toString()
}

/**
 * 计数单位标签
 */
fun Moment.getCountLabel(): String {
    return when {
        this.type == MomentType.BIRTHDAY -> Utils.getApp().getString(R.string.count_years_old)
        this.type == MomentType.ANNIVERSARY -> Utils.getApp().getString(R.string.count_anniversary)
        else -> ""
    }
}

/**
 * 生日的公历日期文本
 */
fun Moment.getLunarBirthdayText(): String {
    // Only a birthday in anniversary mode 1 yields text; every other case is empty.
    return if (this.type == MomentType.BIRTHDAY && this.anniversaryMode == 1) {
        solarDate.toString(Utils.getApp().getString(R.string.format_mm_dd_2))
    } else {
        ""
    }
}

/**
 * 进度百分比
 */
fun Moment.getProgressPercent(fromStart: Boolean = true): Int {
    val start = startDate.toDateTimeAtStartOfDay()
    val target = getTargetDateTime()
    val now = DateTime.now()

    // Start and target are ordered first, so the span is measured the same way whichever date
    // comes first.
    val later = if (start.isAfter(target)) start else target
    val earlier = if (start.isAfter(target)) target else start

    // While the later end is in the future, progress is elapsed over total, e.g. 3 of 10 days
    // gives 30; once it has passed the result is 100.
    val percent = if (later.isAfterNow) {
        val total = Duration(earlier, later).toDuration()
        val elapsed = Duration(earlier, now).toDuration()
        (elapsed.millis.toFloat() / (total.millis).toFloat() * 100).roundToInt()
    } else {
        100
    }
    // With fromStart false the remaining share is returned, so 30 becomes 70.
    return if (fromStart) percent else 100 - percent
}

/**
 * 显示日期
 */
fun Moment.getDisplayDate(): String {
    val builder = StringBuilder()
    // Only time-progress moments with a start date get a range; every other moment uses the
    // detailed date text.
    if (this.type == MomentType.TIME_PROGRESS && startDate != null) {
        val start = startDate.toDateTimeAtStartOfDay()
        val target = getTargetDateTime()

        val earlier = if (start.isAfter(target)) target else start
        val later = if (start.isAfter(target)) start else target

        val earlierYear = earlier.toString("yyyy")
        val earlierMonth = earlier.toString("MM")
        val laterYear = later.toString("yyyy")
        val laterMonth = later.toString("MM")

        // The end date is shortened relative to the span: a different year repeats the full date,
        // a different month shows month and day, and the same month shows only the day.
        builder.append(start.toString("yyyy年MM月dd日"))
        builder.append(" - ")
        if (earlierYear != laterYear) {
            // This branch returns at once, so no time of day is appended when the years differ.
            return builder.append(target.toString("yyyy年MM月dd日")).toString()
        } else if (earlierMonth != laterMonth) {
            builder.append(target.formatDateTime("MM月dd日"))
        } else {
            builder.append(target.formatDateTime("dd日"))
        }

        if (time != null) {
            builder.append(" ")
            builder.append(time!!.formatTime())
        }
        return builder.toString()
    }
    return getDetailedDateText(showWeek = true)
}

/**
 * 日期文本
 */
fun Moment.getDateText(
    showWeek: Boolean = false,
    forceSolar: Boolean = false,
    withUnit: Boolean = false
): String {
    val builder = StringBuilder()
    if (withUnit) {
        // Passing false omits the unit, so only the number and a separator are prepended.
        val countText = getAnniversaryText(false)
        if (countText.isNotEmpty()) {
            builder.append(countText)
            builder.append("·")
        }
    }

    // Lunar moments render the lunar form of the source date unless forceSolar is set.
    if (dateType == 0 || forceSolar) {
        builder.append(sourceSolarDate.formatDateWithWeekday())
    } else {
        builder.append(
            Solar(
                sourceSolarDate.year,
                sourceSolarDate.monthOfYear,
                sourceSolarDate.dayOfMonth
            ).lunar
        )
    }

    if (time != null) {
        builder.append(" ")
        builder.append(time!!.formatTime())
    }

    if (showWeek) {
        builder.append(" ")
        builder.append(sourceSolarDate.formatWeekday())
    }
    return builder.toString()
}

fun Moment.getSourceDateTime(): DateTime {
    // Without a time the source instant is the start of that day.
    return if (time == null) {
        sourceSolarDate.toDateTimeAtStartOfDay()
    } else {
        sourceSolarDate.toDateTime(time)
    }
}

fun Moment.getTargetDateTime(): DateTime {
    // A zero-period time is treated like no time, giving the target day's start.
    return if (time == null || time!!.isZeroPeriod()) {
        targetDate.toDateTimeAtStartOfDay()
    } else {
        targetDate.toDateTime(time)
    }
}

/**
 * 详细日期文本
 */
fun Moment.getDetailedDateText(
    showWeek: Boolean = false,
    forceSolar: Boolean = false,
    showAnniversary: Boolean = false,
    showLunarOrdinary: Boolean = true
): String {
    val builder = StringBuilder()
    if (showAnniversary) {
        val countText = getAnniversaryText(true, false)
        if (countText.isNotEmpty()) {
            builder.append(countText)
            builder.append("·")
        }
    }
    // Birthdays return early, so time of day and weekday are never appended for them.
    if (this.type == MomentType.BIRTHDAY) {
        val lunarSolar = Solar(
            sourceSolarDate.year,
            sourceSolarDate.monthOfYear,
            sourceSolarDate.dayOfMonth
        )
        if (dateType == 0 || forceSolar) {
            builder.append(sourceSolarDate.formatDateWithWeekday())
        } else {
            builder.append(
                LunarTextUtils.getLunarDayText(lunarSolar.lunar, false)
            )
        }
        // The extra segment is only non-empty for anniversary mode 1, otherwise just the separator
        // is added.
        if (dateType == 1 && showLunarOrdinary) {
            builder.append(" | ")
            builder.append(getLunarBirthdayText())
        }
        return builder.toString()
    } else {
        builder.append(targetDate.formatDateWithWeekday())
        // Lunar moments append the festival text for the lunar form of the target date.
        if (dateType == 1) {
            val lunarTarget = Solar(
                targetDate.year,
                targetDate.monthOfYear,
                targetDate.dayOfMonth
            )
            builder.append(" | ")
            builder.append(LunarTextUtils.getLunarFestival(lunarTarget.lunar))
        }
    }

    if (time != null) {
        builder.append(" ")
        builder.append(time!!.formatTime())
    }

    if (showWeek) {
        builder.append(" ")
        builder.append(targetDate.formatWeekday())
    }
    return builder.toString()
}

fun Moment.isBeforeToday(): Boolean {
    // Today's interval lies wholly after the target only when the target is before today's start.
    return LocalDate().toInterval().isAfter(getTargetDateTime())
}

fun Moment.isAfterToday(): Boolean {
    // Today's interval ends at or before the target only when the target falls at or after
    // tomorrow's start.
    return LocalDate().toInterval().isBefore(getTargetDateTime())
}

fun <T> Array<T>.pickRandom(): T {
    // Fails fast on an empty array, since randomInt needs a positive bound.
    if (this.isEmpty()) throw Exception("Empty list")
    val index = randomInt(this.size)
    return this[index]
}

/**
 * 设置背景颜色
 */
suspend fun Moment.setPrimaryColorToBg(
    view: View
) {
    // -1 marks a moment with no stored primary color; a stored color is applied directly.
    if (imagePrimaryColor != -1) {
        view.setBackgroundColor(imagePrimaryColor)
    } else {
        try {
            val default = AppColors.FALLBACK_COLOR
            // The Glide submit().get() call blocks, so loading and Palette extraction run on the
            // IO dispatcher; the dominant color falls back to AppColors.FALLBACK_COLOR.
            val colors = withContext(Dispatchers.IO) {
                ImageLoader.with(view.context)
                    .asBitmap()
                    .load(this@setPrimaryColorToBg.getImageOrDefault(view.context))
                    .submit().get().let {
                        val palette = Palette.from(it).generate()
                        palette.getDominantColor(default)
                    }
            }
            view.setBackgroundColor(colors)
        } catch (e: Exception) {
            // On failure the view keeps its current background.
            e.printStackTrace()
        }
    }
}

/**
 * 打开详情
 */
fun Moment.openDetail(context: Context) {
    // Only the id is passed, so the detail screen resolves the moment itself.
    MomentActivity.launch(this.id, context)
}

/**
 * 转换为 Map
 */
fun Moment.toMap(): HashMap<String, String> {
    val map = HashMap<String, String>()
    map["name"] = name
    map["note"] = note
    map["expiryAction"] = expiryAction.toString()
    map["dateType"] = dateType.toString()
    map["type"] = type.name
    // The target date is stored as the formatted detailed text with default options, not as a raw
    // date.
    map["targetDate"] = getDetailedDateText()
    return map
}

fun <T> GlideRequest<T>.loadMomentImage(moment: Moment): GlideRequest<T> {
    // Empty images and URLs containing that host string load the bundled default picture instead.
    return if (moment.image.isNullOrEmpty() || moment.image.contains("file.bmob.cn")) {
        load(R.drawable.default_picture)
    } else {
        load(moment.image)
    }
}
