/*
 * Builds the dialog's views in code: a base date, a signed day offset and a lunar checkbox. The
 * date and dateType fields seed those views before show. The date field is updated whenever the
 * picker sets a date. OK reports the base plus the offset with the lunar flag as 1 or 0.
 */
package com.briverex.itime.ui.dialog

import android.app.Activity
import android.app.DatePickerDialog
import android.text.InputType
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.briverex.itime.R
import org.joda.time.LocalDate

/** Date calculator: a base date plus (or minus) a number of days, solar or lunar. */
class DateTypeDialog(private val activity: Activity) {
    interface Listener {
        fun onDateSelected(solarDate: LocalDate, dateType: Int)
    }

    private var listener: Listener? = null
    private var date = LocalDate()
    /**
     * 1 checks the lunar box; any other value leaves it unchecked.
     */
    private var dateType = 0

    fun setListener(listener: Listener): DateTypeDialog = apply { this.listener = listener }

    fun setDate(date: LocalDate) { this.date = date }

    fun setDateType(dateType: Int) { this.dateType = dateType }

    fun show() {
        // 16 dp converted to pixels for this display.
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        val base = TextView(activity).apply { textSize = 18f; setPadding(0, pad, 0, pad) }
        val days = EditText(activity).apply {
            hint = activity.getString(R.string.hint_days_offset)
            // The signed flag lets a minus sign in, so offsets can go back in time.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        val lunar = CheckBox(activity).apply { setText(R.string.lunar); isChecked = dateType == 1 }
        base.text = date.toString()
        base.setOnClickListener {
            // DatePickerDialog months are 0-based and Joda's are 1-based, hence the +1 here and -1
            // for the initial value.
            DatePickerDialog(activity, { _, y, m, d -> date = LocalDate(y, m + 1, d); base.text = date.toString() },
                date.year, date.monthOfYear - 1, date.dayOfMonth).show()
        }
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, 0)
            addView(base); addView(days); addView(lunar)
        }
        AlertDialog.Builder(activity).setTitle(R.string.date_calculator).setView(root)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val offset = days.text.toString().toIntOrNull() ?: 0
                // The offset is added to the base as plain days, whatever the checkbox says:
                // 2024-03-01 plus 30 gives 2024-03-31. The checkbox only sets the reported type.
                listener?.onDateSelected(date.plusDays(offset), if (lunar.isChecked) 1 else 0)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
