package com.briverex.itime.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.briverex.itime.util.DisplayUtils
import kotlin.math.abs

class AlphaPageTransformer : ViewPager2.PageTransformer {
    private var offsetPx = DisplayUtils.dpToPx(25f)
    private var extraOffset = 0
    override fun transformPage(page: View, position: Float) {
        // The shift grows with distance from the centre and opposes the position. For example, at
        // position 1 the page moves left by 2 * offsetPx + extraOffset.
        val shift = -(offsetPx * 2 + extraOffset) * position
        when {
            position < -1 -> { // [-Infinity,-1)
                page.translationX = -shift
            }

            position <= 1 -> { // [-1,1]
                // Alpha peaks at position 1/7 rather than 0 and never drops below 0.7. At position
                // 0 it is 1 - 1/7, about 0.857.
                val alpha = 1 - abs(position - 1 / 7f)
                page.alpha = 0.7f.coerceAtLeast(alpha)
                page.translationX = shift
            }

            else -> { // (1,+Infinity]
                page.alpha = 0f
                page.translationX = shift
            }
        }
    }
}
