/*
 * Paints a full-width rounded track in the colour at 30% alpha. Each interval is then mapped onto
 * the width by its share of today's 24 hours and drawn in the full colour.
 */
package com.briverex.itime.ui.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.briverex.itime.util.ext.withAlpha
import org.joda.time.Interval
import org.joda.time.LocalDate

/** Today as a bar from 0:00 to 24:00 with the focus intervals filled in. */
class TodayChartBitmapBuilder(private val width: Int, val height: Int, private val intervals: List<Interval>) {
    private var cornerRadius = 0f
    private var color = 0

    fun setCornerRadius(radius: Float) = apply { cornerRadius = radius }
    fun setColor(color: Int) = apply { this.color = color }

    fun build(): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = this@TodayChartBitmapBuilder.color.withAlpha(0.3f) }
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, paint)
        paint.color = color
        // Today's midnight in the default time zone, taken at build time.
        val dayStart = LocalDate.now().toDateTimeAtStartOfDay().millis
        // 86,400,000 ms as a float, so the division below stays fractional.
        val dayLength = 24 * 3600 * 1000f
        intervals.forEach {
            // Width 240 with an interval of 6:00-12:00 gives from = 0.25 × 240 = 60 and to = 0.5 ×
            // 240 = 120. Parts before or after today clamp to the edges.
            val from = ((it.startMillis - dayStart) / dayLength).coerceIn(0f, 1f) * width
            val to = ((it.endMillis - dayStart) / dayLength).coerceIn(0f, 1f) * width
            // At least 1 px wide, so very short intervals stay visible; an interval wholly outside
            // today draws a 1 px sliver at an edge.
            canvas.drawRect(from, 0f, maxOf(to, from + 1), height.toFloat(), paint)
        }
        return bitmap
    }
}
