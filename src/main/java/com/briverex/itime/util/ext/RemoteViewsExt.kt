package com.briverex.itime.util.ext

import android.widget.RemoteViews

/**
 * 批量设置文本颜色
 * @param ids 需要设置颜色的 TextView ID 列表
 * @param wordColor 文本颜色值
 */
fun RemoteViews.setTextColors(
    ids: List<Int>,
    wordColor: Int
) {
    // An empty list changes nothing; every id gets the same color.
    for (viewId in ids) {
        setTextColor(viewId, wordColor)
    }
}
