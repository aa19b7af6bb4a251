// Stand-in for MagicIndicator's IPagerTitleView: a tab title told how much of it the indicator covers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

interface IPagerTitleView {
    /** The indicator covers [fromLeft]..[toRight] of the title's width, as fractions (0..1). */
    fun onCovered(fromLeft: Float, toRight: Float)
}
