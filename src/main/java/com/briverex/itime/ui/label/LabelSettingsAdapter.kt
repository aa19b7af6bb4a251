/*
 * Backs a RecyclerView of checkable label rows. The list always begins with the built-in labels
 * from SystemLabelHelper, followed by whatever setLabels supplies. A row is checked when its
 * label's id is in the selected set. A tap only reports the label to onToggle; the checks on
 * screen change only when setSelectedLabels is called with a new selection, which redraws every
 * row.
 */
package com.briverex.itime.ui.label

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.briverex.itime.R
import com.briverex.itime.bean.Label
import com.briverex.itime.util.SystemLabelHelper

/** The label filter rows: the built-in labels, then the user's own; a tap toggles one. */
class LabelSettingsAdapter(private val context: Context, private val onToggle: (Label) -> Unit) :
    RecyclerView.Adapter<LabelSettingsAdapter.Holder>() {
    /**
     * Holds only the built-in labels until setLabels is called.
     */
    private var labels: List<Label> = builtInLabels()
    private var selectedIds: Set<Long> = emptySet()

    init {
        // Runs after the field initializers above, so labels is already filled when this call is
        // made.
        SystemLabelHelper.applyLocalizedNames(context)
    }

    fun setLabels(labels: List<Label>) {
        // Does not notify the adapter, so new rows appear on the next setSelectedLabels call. A
        // label also present among the built-in ones is listed twice.
        this.labels = builtInLabels() + labels
    }

    fun setSelectedLabels(selected: List<Label>) {
        // Selection is matched by id, so duplicate labels collapse and an empty list unchecks
        // every row.
        selectedIds = selected.map { it.id }.toSet()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_label_setting, parent, false) as CheckedTextView)

    override fun getItemCount() = labels.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val label = labels[position]
        holder.view.text = label.name
        holder.view.isChecked = label.id in selectedIds
        // The listener captures the label bound at this position; rebinding the holder replaces
        // it.
        holder.view.setOnClickListener { onToggle(label) }
    }

    class Holder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

    companion object {
        val allLabel: Label get() = SystemLabelHelper.getAllLabel()

        fun builtInLabels(): List<Label> = SystemLabelHelper.getLabels()
    }
}
