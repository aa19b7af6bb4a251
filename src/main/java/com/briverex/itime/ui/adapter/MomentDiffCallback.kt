package com.briverex.itime.ui.adapter

import androidx.recyclerview.widget.DiffUtil
import com.briverex.itime.bean.Moment

/** Same moment by id; same content when what the row shows is unchanged. */
class MomentDiffCallback : DiffUtil.ItemCallback<Moment>() {
    override fun areItemsTheSame(oldItem: Moment, newItem: Moment) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Moment, newItem: Moment) =
        oldItem.name == newItem.name && oldItem.updateAt == newItem.updateAt &&
            oldItem.isExpanded == newItem.isExpanded && oldItem.solarDate == newItem.solarDate
}
