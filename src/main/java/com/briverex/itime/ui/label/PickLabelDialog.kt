/*
 * Lets the user check labels in an AlertDialog and reports the checked ones to the listener on OK.
 * The choices come from setLabels or, when that list is empty, from LabelRepository, and existing
 * selections are matched by id. The new-label button opens EditLabelDialog and, after a save,
 * calls show again. Checks made before that button was pressed are not kept, because selected
 * changes only on OK.
 */
package com.briverex.itime.ui.label

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.moment.LabelRepository
import com.briverex.itime.R
import com.briverex.itime.activity.LabelEditActivity
import com.briverex.itime.bean.Label

/**
 * Multi-choice list of the labels; [selected] starts checked. "New label" adds one and reopens the
 * list; a long press opens the label edit screen.
 */
class PickLabelDialog(
    private val activity: Activity,
    private var selected: MutableList<Label>,
    private val listener: Listener
) {
    interface Listener {
        fun onLabelsSelected(labels: List<Label>)
    }

    private var labels: List<Label> = emptyList()

    fun setLabels(labels: List<Label>) { this.labels = labels }

    fun show() {
        // An empty list from setLabels also falls back to every label in the repository.
        val all = labels.ifEmpty { LabelRepository.getAll() }
        val ids = selected.map { it.id }.toSet()
        // For example, all ids [1, 2, 3] with selected ids {2} give checked [false, true, false];
        // the click listener below updates this array in place.
        val checked = BooleanArray(all.size) { all[it].id in ids }
        val dialog = AlertDialog.Builder(activity).setTitle(R.string.pick_labels)
            .setMultiChoiceItems(all.map { it.name }.toTypedArray(), checked) { _, i, on -> checked[i] = on }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                selected = all.filterIndexed { i, _ -> checked[i] }.toMutableList()
                // selected becomes a new list in display order; for example, checked [true, false,
                // true] keeps the first and third labels.
                listener.onLabelsSelected(selected)
            }
            .setNeutralButton(R.string.new_label) { _, _ ->
                EditLabelDialog(activity).apply {
                    setListener(object : EditLabelDialog.Listener {
                        override fun onLabelSaved(label: Label) {
                            setLabels(LabelRepository.getAll())
                            // Opens a fresh dialog; the first one has already closed through the
                            // neutral button.
                            this@PickLabelDialog.show()
                        }
                    })
                }.show()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        // The list view is read after show(), once the dialog has built it. Index i matches all
        // because the list has no headers.
        dialog.listView.setOnItemLongClickListener { _, _, i, _ ->
            dialog.dismiss()
            LabelEditActivity.start(activity, all[i].id)
            // Consumes the long press so no click follows it.
            true
        }
    }
}
