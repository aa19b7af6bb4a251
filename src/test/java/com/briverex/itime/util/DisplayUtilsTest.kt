/*
 * Checks pixel-to-sp conversion and drawing a drawable into a bitmap at xhdpi, where the density
 * is 2.
 */
package com.briverex.itime.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class DisplayUtilsTest {
    /**
     * At density 2 and font scale 1, 32 px is 16 sp.
     */
    @Test
    fun pixelsToSpDivideByTheScaledDensity() = assertEquals(16, DisplayUtils.pxToSp(32f))

    @Test
    fun colourDrawableIsDrawnIntoABitmap() {
        // A ColorDrawable has no intrinsic size, and the bitmap it is drawn into comes out 1 by 1.
        val bitmap = ColorDrawable(Color.RED).drawableToBitmap()
        assertEquals(1 to 1, bitmap.width to bitmap.height)
    }
}
