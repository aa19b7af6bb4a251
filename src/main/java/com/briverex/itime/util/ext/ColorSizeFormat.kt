/*
 * Small formatting and number helpers: strip or read a color's alpha, convert dp to pixels with
 * the system display density, render fractions as percent strings, and pick a random index.
 */
package com.briverex.itime.util.ext

import android.content.res.Resources
import android.graphics.Color
import com.blankj.utilcode.util.LogUtils
import java.util.Random
import kotlin.math.roundToInt

fun getAlpha(color: Int): Int {
    return Color.alpha(color);
}

fun toHexColor(color: Int): String {
    // Masking with 0xFFFFFF drops the alpha byte, so 0x80FF0000 prints as "#FF0000".
    return String.format("#%06X", 0xFFFFFF and color)
}

/** Called both as dpToPx(8) and as 8.dpToPx(). */
val dpToPx: Int.() -> Int = {
    val density = Resources.getSystem().displayMetrics.density
    (this * density).roundToInt()
}

/**
 * Unlike dpToPx this keeps the fractional pixel value unrounded.
 */
fun dpToPxFloat(dp: Int) : Float{
    val density = Resources.getSystem().displayMetrics.density
    return dp * density
}

fun formatPercent(percent: Float): String {
    val param = (percent * 100).toInt().toFloat();
    var str = "%.0f%%"
    // When the truncated percent is zero, one rounded-up decimal is shown instead, e.g. 0.0034
    // gives 0.34, ceil(3.4)/10 = 0.4, "0.4%"; 0.256 takes the other path and gives "25%".
    if (param == 0F) {
        str = "%.1f%%"
        LogUtils.d("as:${kotlin.math.ceil(((percent * 100) - param) * 10) / 10}")
        val formatStr =
            kotlin.math.ceil(((percent * 100) - param) * 10) / 10
        return String.format(str, formatStr)
    }
    return String.format(str, param)
}

fun formatRatioPercent(percent: Double): String {
    val format = "%.0f%%"
    return String.format(format, percent * 100)
}

fun randomInt(range: Int): Int {
    // Result lies in 0 until range, and range must be positive.
    return Random().nextInt(range)
}
