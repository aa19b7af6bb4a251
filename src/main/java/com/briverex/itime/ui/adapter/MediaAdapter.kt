package com.briverex.itime.ui.adapter

import android.widget.ImageView
import com.briverex.itime.R
import com.briverex.itime.api.result.Media
import com.briverex.itime.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Grid of background media [itemHeightPx] tall: the add tile (a Media without url), local files
 * (removable) and server items (locked when premium-only or ad-gated, with their download progress).
 */
class MediaAdapter(private val itemHeightPx: Int) : BaseQuickAdapter<Media, BaseViewHolder>(R.layout.item_media) {

    init {
        addChildClickViewIds(R.id.img_cover, R.id.img_close)
    }

    override fun convert(holder: BaseViewHolder, item: Media) {
        val cover = holder.getView<ImageView>(R.id.img_cover)
        cover.layoutParams.height = itemHeightPx
        if (item.url == null) {
            cover.scaleType = ImageView.ScaleType.CENTER
            cover.setImageResource(android.R.drawable.ic_input_add)
        } else {
            cover.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader.with(cover).load(item.coverUrl ?: item.url).into(cover)
        }
        holder.setGone(R.id.img_close, !item.local)
        holder.setGone(R.id.img_lock, !(item.premiumRequired || item.adRequired) || item.url == null)
        holder.setGone(R.id.tv_progress, item.downloadProgress == -1)
        holder.setText(R.id.tv_progress, "${item.downloadProgress}%")
    }
}
