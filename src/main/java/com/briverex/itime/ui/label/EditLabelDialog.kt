/*
 * Shows an input dialog and creates a Label only when the trimmed name is non-empty and
 * LabelRepository reports no label with that name. The listener is notified only after the label
 * is saved and the dialog dismissed.
 */
package com.briverex.itime.ui.label

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.moment.LabelRepository
import com.blankj.utilcode.util.ToastUtils
import com.briverex.itime.R
import com.briverex.itime.bean.Label

/** Creates a label from a typed name; an empty or already used name is refused. */
class EditLabelDialog(private val activity: Activity) {
    interface Listener {
        fun onLabelSaved(label: Label)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) { this.listener = listener }

    fun show() {
        val input = EditText(activity).apply { setHint(R.string.hint_label_name); isSingleLine = true }
        val dialog = AlertDialog.Builder(activity).setTitle(R.string.new_label).setView(input)
            .setPositiveButton(R.string.save, null)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        // The positive button gets its click listener after show, so a refused name can show a
        // toast while the dialog stays open. A listener passed to the builder would always dismiss
        // it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Trimming makes a name of only spaces count as empty and keeps outer spaces out of
            // the saved name.
            val name = input.text.toString().trim()
            when {
                name.isEmpty() -> ToastUtils.showShort(R.string.error_empty_title)
                LabelRepository.existsByName(name) -> ToastUtils.showShort(R.string.label_exists)
                else -> {
                    val label = Label(name = name)
                    LabelRepository.saveLabel(label)
                    dialog.dismiss()
                    listener?.onLabelSaved(label)
                }
            }
        }
    }
}
