/*
 * Binds each PomodoroHistory to an item_foucus_history row, showing the duration in whole minutes
 * and the start time in the format_date_hh_mm pattern, and reports taps on the row's delete button
 * as child clicks to the listener the owner registers.
 */
package com.briverex.itime.ui.focus.history

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.briverex.itime.R
import com.briverex.itime.bean.PomodoroHistory
import com.briverex.itime.databinding.ItemFoucusHistoryBinding

class PomodoroHistoryAdapter :
        BaseQuickAdapter<PomodoroHistory, BaseDataBindingHolder<ItemFoucusHistoryBinding>>(
                R.layout.item_foucus_history) {

    init {
        // Registering btn_delete here is what makes the base adapter forward its taps to the
        // child-click listener.
        addChildClickViewIds(R.id.btn_delete)
    }

    override fun convert(holder: BaseDataBindingHolder<ItemFoucusHistoryBinding>,
                         item: PomodoroHistory) {
        holder.dataBinding?.tvDuration?.let {
            // The whole minutes of the duration are inserted as text into the how_many_minuts string.
            it.text = context.getString(R.string.how_many_minuts, item.duration.standardMinutes.toString())
        }
        holder.setText(R.id.tv_date,
            TimeUtils.getSafeDateFormat(context.getString(R.string.format_date_hh_mm)).format(
                item.startTime.toDate()))
    }

}
