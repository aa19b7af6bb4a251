/*
 * Supplies the fixed built-in labels as shared mutable singletons. The all-items label has id zero
 * and the system categories have negative ids. Their names can be swapped for localized strings.
 */
package com.briverex.itime.util

import com.briverex.itime.bean.Label

object SystemLabelHelper {
    const val ID_ALL = 0L
    const val ID_COUNTDOWN = -1L

    const val ID_COUNTING = -2L
    const val ID_BIRTHDAY = -3L
    const val ID_MEMORIAL_DAY = -4L
    const val ID_TIME_PROGRESS = -5L
    /**
     * No label in LABELS carries this id, so findLabelById returns null for it.
     */
    const val ID_RESERVED = -6L
    private val ALL_LABEL = Label(name = "全部", id = ID_ALL)
    private val COUNTDOWN_LABEL = Label(name = "倒计时", id = ID_COUNTDOWN)
    private val COUNTING_LABEL = Label(name = "正计时", id = ID_COUNTING)
    private val BIRTHDAY_LABEL = Label(name = "生日", id = ID_BIRTHDAY)
    private val TIME_PROGRESS_LABEL = Label(name = "时间进度", id = ID_TIME_PROGRESS)
    private val MEMORIAL_DAY_LABEL = Label(name = "纪念日", id = ID_MEMORIAL_DAY)
    /**
     * Display order differs from id order, and getLabels returns this same list.
     */
    private val LABELS = listOf(
        ALL_LABEL,
        COUNTING_LABEL,
        COUNTDOWN_LABEL,
        MEMORIAL_DAY_LABEL,
        BIRTHDAY_LABEL,
        TIME_PROGRESS_LABEL
    )

    /**
     * Linear search over the six entries. Any other id, including every positive one, yields null.
     */
    fun findLabelById(id: Long): Label? {
        return LABELS.find { it.id == id }
    }

    @Deprecated("别用")
    @JvmStatic
    fun deprecatedNoOp() {
    }
    fun getAllLabel(): Label {
        return ALL_LABEL
    }

    fun getMemorialDayLabel(): Label {
        return MEMORIAL_DAY_LABEL
    }

    fun getBirthdayLabel(): Label {
        return BIRTHDAY_LABEL
    }

    fun getCountdownLabel(): Label {
        return COUNTDOWN_LABEL
    }

    fun getCountingLabel(): Label {
        return COUNTING_LABEL
    }

    fun getTimeProgressLabel(): Label {
        return TIME_PROGRESS_LABEL
    }

    fun getLabels(): List<Label> {
        return LABELS
    }

    /**
     * Overwrites the names in place on the shared objects, so every holder of a returned label
     * sees the new text. Until this runs, the built-in names stay.
     */
    fun applyLocalizedNames(context: android.content.Context) {
        ALL_LABEL.name = context.getString(com.briverex.itime.R.string.all)
        COUNTING_LABEL.name = context.getString(com.briverex.itime.R.string.counting)
        COUNTDOWN_LABEL.name = context.getString(com.briverex.itime.R.string.countdown)
        MEMORIAL_DAY_LABEL.name = context.getString(com.briverex.itime.R.string.memorial_day)
        BIRTHDAY_LABEL.name = context.getString(com.briverex.itime.R.string.birthday)
        TIME_PROGRESS_LABEL.name = context.getString(com.briverex.itime.R.string.time_progress)
    }

}
