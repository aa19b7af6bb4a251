// Stand-in for MagicIndicator's IPagerIndicator: a view drawn under the titles that follows the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

interface IPagerIndicator {
    /** Draw under the span [left]..[right] (px in the navigator) of the page at [position]. */
    fun onSpan(position: Int, left: Float, right: Float)
}
