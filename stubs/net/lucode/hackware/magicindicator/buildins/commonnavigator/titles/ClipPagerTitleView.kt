// Stand-in for MagicIndicator's ClipPagerTitleView: a title whose part under the indicator is drawn in the clip colour.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class ClipPagerTitleView(context: Context) : View(context), IPagerTitleView {
    var text = ""
        set(value) { field = value; requestLayout(); invalidate() }
    var textColor = Color.BLACK
        set(value) { field = value; invalidate() }
    var clipColor = Color.WHITE
        set(value) { field = value; invalidate() }
    private var clipFrom = 0f
    private var clipTo = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
    }

    init {
        isClickable = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A fixed 10dp is used and padding set on the view is ignored, while the library's title
        // measures with the view's own padding.
        val pad = UIUtil.dip2px(context, 10.0)
        val w = paint.measureText(text).toInt() + 2 * pad
        val h = (paint.fontMetrics.run { descent - ascent }).toInt() + pad
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onCovered(fromLeft: Float, toRight: Float) {
        clipFrom = fromLeft
        clipTo = toRight
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val x = (width - paint.measureText(text)) / 2
        val y = (height - paint.fontMetrics.run { ascent + descent }) / 2
        paint.color = textColor
        canvas.drawText(text, x, y, paint)
        if (clipTo <= clipFrom) return
        canvas.save()
        canvas.clipRect(width * clipFrom, 0f, width * clipTo, height.toFloat())
        paint.color = clipColor
        canvas.drawText(text, x, y, paint)
        canvas.restore()
    }
}
