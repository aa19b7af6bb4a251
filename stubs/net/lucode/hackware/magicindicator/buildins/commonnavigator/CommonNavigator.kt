// Stand-in for MagicIndicator's CommonNavigator: a row of titles over an indicator that follows the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonNavigator(context: Context) : FrameLayout(context) {
    /** Titles share the width evenly instead of taking their own widths. */
    var adjustMode = false
    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            build()
        }
    private val titles = LinearLayout(context)
    private var indicator: IPagerIndicator? = null
    private var position = 0
    private var offset = 0f

    private fun build() {
        removeAllViews()
        titles.removeAllViews()
        val a = adapter ?: return
        indicator = a.getIndicator(context)?.also { addView(it as View, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        for (i in 0 until a.getCount()) {
            // Without adjustMode the row does not scroll here, while the library puts the titles
            // in a horizontal scroll view.
            val lp = if (adjustMode) LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            titles.addView(a.getTitleView(context, i) as View, lp)
        }
        addView(titles, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun onPageSelected(position: Int) = onPageScrolled(position, 0f)

    fun onPageScrolled(position: Int, positionOffset: Float) {
        this.position = position
        offset = positionOffset
        refresh()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        refresh()
    }

    /** The indicator spans the current title, moved toward the next one by the scroll offset. */
    private fun refresh() {
        val n = titles.childCount
        if (n == 0) return
        val p = position.coerceIn(0, n - 1)
        val from = titles.getChildAt(p)
        val to = titles.getChildAt(minOf(p + 1, n - 1))
        val left = from.left + (to.left - from.left) * offset
        val right = from.right + (to.right - from.right) * offset
        indicator?.onSpan(p, left, right)
        for (i in 0 until n) {
            val v = titles.getChildAt(i)
            if (v is IPagerTitleView && v.width > 0) {
                // Titles learn only the covered fraction here, while the library's navigator calls
                // select, deselect, enter and leave on them.
                v.onCovered(((left - v.left) / v.width).coerceIn(0f, 1f), ((right - v.left) / v.width).coerceIn(0f, 1f))
            }
        }
    }
}
