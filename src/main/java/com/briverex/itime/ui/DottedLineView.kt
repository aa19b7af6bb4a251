/*
 * Draws a horizontal row of pill-shaped dashes in a fixed color across the full width and height
 * of the view, with the dash length and gap fixed in dp.
 */
package com.briverex.itime.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.briverex.itime.util.ext.dpToPx

class DottedLineView : View {
    private val dotLength = 16.dpToPx()
    private val dotGap = 8.dpToPx()
    private val dotColor = 0xFFFF807A.toInt()
    private val paint = Paint()
    var rectF: RectF = RectF(0f, 0f, dotLength.toFloat(), dotLength.toFloat())

    constructor(context: Context?) : super(context) {
        initPaint()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initPaint()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaint()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initPaint()
    }

    private fun initPaint() {
        paint.color = dotColor
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The budget is the width plus two dash lengths, so after the half-dash shift left, dashes
        // keep coming past the right edge. For example, width 100 px, dash 16 px and gap 8 px give
        // 132 px, drawn as six dashes 24 px apart.
        var lengthToEat = width + 2 * dotLength
        // This is reset on every draw because the loop below offsets rectF in place.
        rectF.set(0f, 0f, dotLength.toFloat(), height.toFloat())
        // Using half the height as the corner radius rounds each dash's ends fully.
        val radius = height.toFloat() / 2f
        canvas.translate(-dotLength / 2f, 0f)
        val dotWidth = dotLength + dotGap
        while (lengthToEat > 0) {
            canvas.drawRoundRect(rectF, radius, radius, paint)
            lengthToEat -= dotWidth
            rectF.offset(dotWidth.toFloat(), 0f)
        }
    }
}
