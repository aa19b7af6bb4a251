package com.briverex.itime.util.ext

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

fun Int.withAlpha(alpha: Int): Int = ColorUtils.setAlphaComponent(this, alpha)

/** [alpha] from 0 (transparent) to 1 (opaque). */
fun Int.withAlpha(alpha: Float): Int = withAlpha((alpha * 255).roundToInt().coerceIn(0, 255))

/** Blends towards white by [amount] (0..1). */
fun Int.lighten(amount: Float): Int = ColorUtils.blendARGB(this, Color.WHITE, amount)

/** Blends towards black by [amount] (0..1). */
fun Int.darken(amount: Float): Int = ColorUtils.blendARGB(this, Color.BLACK, amount)

/** A lighter (amount > 0) or darker (amount < 0) shade of [color]. */
fun shadeColor(color: Int, amount: Float): Int = if (amount < 0) color.darken(-amount) else color.lighten(amount)

/** A softer tone of [color], blended towards grey by [ratio], for secondary text. */
fun mixColor(color: Int, ratio: Float): Int = ColorUtils.blendARGB(color, Color.GRAY, ratio)
