/*
 * The styles are copied into a mutable list because BaseQuickAdapter takes one. convert then fills
 * each item_widget_style cell from a single config.
 */
package com.briverex.itime.widget.base

import com.briverex.itime.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The style picker's cells: each style's preview picture and name. */
class StylePreviewAdapter(styles: List<WidgetLayoutStyleConfig>) :
    BaseQuickAdapter<WidgetLayoutStyleConfig, BaseViewHolder>(R.layout.item_widget_style, styles.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: WidgetLayoutStyleConfig) {
        holder.setImageResource(R.id.iv_preview, item.previewImage)
        holder.setText(R.id.tv_title, item.title)
    }
}
