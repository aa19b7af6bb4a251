package com.briverex.itime.bean.enumeration

/** Home-screen widget sizes in launcher cells; the stored code is the ordinal. */
enum class WidgetType(val cellWidth: Int, val cellHeight: Int) {
    T1x1(1, 1), T1x2(1, 2), T2x1(2, 1), T2x2(2, 2), T4x1(4, 1), T4x2(4, 2), T4x3(4, 3);

    companion object {
        fun valueOf(code: Int): WidgetType = entries[code]
    }
}
