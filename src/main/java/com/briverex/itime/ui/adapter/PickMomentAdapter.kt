/*
 * Keeps the chosen moments in a list matched by id, not by object identity. A tap toggles the
 * tapped moment, and in single-choice mode it replaces the whole selection. Every tap rebinds all
 * rows so each checkbox reflects the list.
 */
package com.briverex.itime.ui.adapter

import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** A list of moments to pick from; a tap toggles a moment (single choice: replaces the selection). Selection is by id. */
class PickMomentAdapter : BaseQuickAdapter<Moment, BaseViewHolder>(R.layout.item_pick_moment) {

    private var singleChoice = true
    private val selectedItems = mutableListOf<Moment>()

    init {
        setOnItemClickListener { _, _, position ->
            val item = getItem(position)
            // removeAll returns true when the moment was selected, which makes the tap a deselect.
            // With single choice and [A] selected, tapping B gives [B], and tapping B again gives
            // [].
            if (!selectedItems.removeAll { it.id == item.id }) {
                if (singleChoice) selectedItems.clear()
                selectedItems.add(item)
            }
            notifyDataSetChanged()
        }
    }

    fun setSingleChoice(single: Boolean) {
        singleChoice = single
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter the selection.
     */
    fun getSelectedItems(): MutableList<Moment> = selectedItems

    override fun convert(holder: BaseViewHolder, item: Moment) {
        holder.setText(R.id.tv_name, item.name)
        holder.getView<android.widget.CheckBox>(R.id.cb_selected).isChecked = selectedItems.any { it.id == item.id }
    }
}
