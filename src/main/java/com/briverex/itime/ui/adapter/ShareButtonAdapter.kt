/*
 * Binds a title and icon per share target. Behind each icon it paints a new oval GradientDrawable
 * filled with the item's colour, so every target gets its own coloured circle.
 */
package com.briverex.itime.ui.adapter

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import com.briverex.itime.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.umeng.socialize.bean.SHARE_MEDIA

/** The row of share targets under a share card; an item without media is "save". */
class ShareButtonAdapter : BaseQuickAdapter<ShareButtonAdapter.ShareButtonItem, BaseViewHolder>(R.layout.item_share_button) {

    /**
     * icon is a drawable resource id for setImageResource; color is an ARGB int used as the
     * circle's fill.
     */
    class ShareButtonItem(val title: String, val icon: Int, val color: Int, val media: SHARE_MEDIA? = null)

    override fun convert(holder: BaseViewHolder, item: ShareButtonItem) {
        holder.setText(R.id.tv_title, item.title)
        holder.getView<ImageView>(R.id.iv_icon).apply {
            setImageResource(item.icon)
            background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(item.color) }
        }
    }
}
