/*
 * Binds each URL string of the list into the item's img_cover view through ImageLoader, which is
 * given that same view to tie the load to. The adapter keeps no per-item state of its own.
 */
package com.briverex.itime.ui.adapter

import android.widget.ImageView
import com.briverex.itime.R
import com.briverex.itime.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** Grid of picture URLs. */
class ImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pick_image) {
    override fun convert(holder: BaseViewHolder, item: String) {
        val view = holder.getView<ImageView>(R.id.img_cover)
        ImageLoader.with(view).load(item).into(view)
    }
}
