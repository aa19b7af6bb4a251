/*
 * Shows text in FontManager's current typeface and switches to a new typeface whenever FontManager
 * reports a change while the view is attached.
 */
package com.briverex.itime.ui.text

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.briverex.itime.util.FontManager

open class FontTextView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context!!, attrs, defStyle), FontManager.TypefaceListener {

    /**
     * Applies the current typeface at construction; changes made while the view is detached arrive
     * only through this initial value.
     */
    init {
        setTypeface(FontManager.instance.currentTypeface)
    }

    override fun onTypefaceChanged(typeface: Typeface) {
        setTypeface(typeface)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FontManager.instance.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FontManager.instance.removeListener(this)
    }
}
