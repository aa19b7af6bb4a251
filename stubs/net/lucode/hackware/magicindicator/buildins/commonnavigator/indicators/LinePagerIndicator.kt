// Stand-in for MagicIndicator's LinePagerIndicator: a rounded line at the bottom under the current title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    var lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
    var roundRadius = 0f
    /** Distance from the bottom. */
    var yOffset = 0f
    private var colors = intArrayOf()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    fun setColors(vararg colors: Int) {
        this.colors = colors
    }

    override fun onSpan(position: Int, left: Float, right: Float) {
        rect.set(left, height - yOffset - lineHeight, right, height - yOffset)
        // One colour per page with no blend, while the library's line fades toward the next page's
        // colour as the pager scrolls.
        if (colors.isNotEmpty()) paint.color = colors[position % colors.size]
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint)
    }
}
