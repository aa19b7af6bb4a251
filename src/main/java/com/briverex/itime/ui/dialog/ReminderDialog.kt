/*
 * Asks for an amount and a unit in a dialog built in code. On OK the amount is converted to
 * minutes and handed to the listener as a Duration, together with a label naming the amount and
 * the unit.
 */
package com.briverex.itime.ui.dialog

import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import com.briverex.itime.R
import org.joda.time.Duration

/** Custom alarm: a number of minutes, hours or days before the target time. */
class ReminderDialog(private val context: Context, private val listener: OnReminderSetListener) {
    interface OnReminderSetListener {
        fun onReminderSet(duration: Duration, content: String)
    }

    fun show() {
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val amount = EditText(context).apply {
            hint = context.getString(R.string.hint_reminder_amount)
            // Digits only, so negatives and fractions cannot be typed.
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        // The entries' order must match the multipliers below: minutes, hours, days.
        val units = context.resources.getStringArray(R.array.reminder_units)
        val unit = Spinner(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, units)
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, 0)
            addView(amount); addView(unit)
        }
        AlertDialog.Builder(context).setTitle(R.string.custom_reminder).setView(root)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val n = amount.text.toString().toLongOrNull() ?: return@setPositiveButton
                // 2 with the second unit gives 120 minutes, and 3 days gives 4320. A fourth unit
                // in the array would index past this table.
                val minutes = n * longArrayOf(1, 60, 1440)[unit.selectedItemPosition]
                listener.onReminderSet(Duration.standardMinutes(minutes),
                    context.getString(R.string.reminder_before, n, units[unit.selectedItemPosition]))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
