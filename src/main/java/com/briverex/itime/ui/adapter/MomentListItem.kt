package com.briverex.itime.ui.adapter

import com.briverex.itime.bean.Moment

/** A row of a grouped moment list: a year or month header, or a moment; key orders the rows. */
data class MomentListItem(
    val isHeader: Boolean,
    val key: Int,
    val title: String,
    val isYear: Boolean,
    val moment: Moment? = null
)
