/*
 * Chooses between two layouts per row: header rows get item_search_header and moment rows get
 * item_search_moment. convert handles both kinds. Headers get a title sized by level. Moment rows
 * get the name and a line joining the date text with an optional public or archived label.
 */
package com.briverex.itime.ui.adapter

import android.view.ViewGroup
import com.briverex.itime.R
import com.briverex.itime.util.ext.getDateText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** Search results: year/month header rows and moment rows (name, date, and whether public or archived). */
class SearchMomentAdapter(items: ArrayList<MomentListItem>) :
    BaseQuickAdapter<MomentListItem, BaseViewHolder>(R.layout.item_search_moment, items) {

    /**
     * HEADER is 1 and moment rows use 0, so onCreateDefViewHolder can tell them apart.
     */
    override fun getDefItemViewType(position: Int) = if (data[position].isHeader) HEADER else 0

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        createBaseViewHolder(parent, if (viewType == HEADER) R.layout.item_search_header else R.layout.item_search_moment)

    override fun convert(holder: BaseViewHolder, item: MomentListItem) {
        val moment = item.moment
        // A row also takes the header path when its moment is null, even if isHeader is false.
        if (item.isHeader || moment == null) {
            holder.setText(R.id.tv_title, item.title)
            // Sizes in sp: 20 for a year header, 15 for a month header.
            holder.getView<android.widget.TextView>(R.id.tv_title).textSize = if (item.isYear) 20f else 15f
            return
        }
        holder.setText(R.id.tv_name, moment.name)
        // A null or empty uuid wins over archiving, so such a moment shows the public label even
        // when archived.
        val kind = when {
            moment.uuid.isNullOrEmpty() -> context.getString(R.string.search_public)
            moment.isArchived -> context.getString(R.string.search_archived)
            else -> null
        }
        // With no kind, listOfNotNull drops it and only the date text shows, with no separator.
        holder.setText(R.id.tv_date, listOfNotNull(moment.getDateText(), kind).joinToString(" · "))
    }

    companion object {
        private const val HEADER = 1
    }
}
