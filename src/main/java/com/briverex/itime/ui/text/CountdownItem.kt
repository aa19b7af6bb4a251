/*
 * A LinearLayout with two centred TextViews, the value first and the unit second. The orientation
 * the caller sets decides whether the unit sits below or beside the value. Setters style each part
 * separately. measureWidth lets a parent reserve room before a value changes, as
 * CountdownMillsItem does for three digits.
 */
package com.briverex.itime.ui.text

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.briverex.itime.R

/** One countdown unit: its value over (or beside) its unit name. */
open class CountdownItem(context: Context) : LinearLayout(context) {
    protected val valueView = TextView(context).apply { gravity = Gravity.CENTER }
    protected val unitView = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        gravity = Gravity.CENTER
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        addView(valueView)
        addView(unitView)
    }

    /** [type] indexes R.array.countdown_short_units (0 years .. 6 seconds). */
    fun setType(type: Int) {
        // A type outside the array's range throws ArrayIndexOutOfBoundsException.
        unitView.text = resources.getStringArray(R.array.countdown_short_units)[type]
    }

    fun setValue(value: String) {
        valueView.text = value
    }

    /** Width the item takes to show [value]. */
    fun measureWidth(value: String): Float =
        maxOf(valueView.paint.measureText(value), unitView.paint.measureText(unitView.text.toString()))

    fun setValueTypeface(typeface: android.graphics.Typeface?) {
        valueView.typeface = typeface
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels.
     */
    fun setValueTextSize(size: Float) = valueView.setTextSize(size)

    fun setUnitTextSize(size: Float) {
        // Zero or a negative size leaves the unit size unchanged.
        if (size > 0) unitView.textSize = size
    }

    fun setTextColor(color: Int) {
        valueView.setTextColor(color)
        unitView.setTextColor(color)
    }

    /**
     * Only the margin matching the current orientation is applied and the other is reset to 0.
     * Orientation is read at call time, so set it first. The cast holds because addView gave the
     * child LinearLayout.LayoutParams.
     */
    fun setUnitMargin(margin: Int) {
        (unitView.layoutParams as LayoutParams).marginStart = if (orientation == HORIZONTAL) margin else 0
        (unitView.layoutParams as LayoutParams).topMargin = if (orientation == VERTICAL) margin else 0
        unitView.requestLayout()
    }
}
