package com.briverex.itime.ui.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar
import com.briverex.itime.R

object DialogFactory {
    /** A short guide to the moments tab, offered when the intro card is closed. */
    fun showIntroDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle(R.string.intro_title)
            .setMessage(R.string.intro_text)
            .setPositiveButton(R.string.got_it, null)
            .show()
    }

    /** A year-month-day picker seeded with [date]; [lunarSwitch] offers the lunar flag. */
    fun createDatePicker(context: Context, date: Calendar, listener: OnTimeSelectListener,
                         lunar: Boolean, lunarSwitch: Boolean = true): TimePickerView =
        TimePickerBuilder(context, listener).setType(booleanArrayOf(true, true, true, false, false, false))
            .setDate(date).setLunarCalendar(lunar).setLunarSwitch(lunarSwitch).build()

    /** An hour-minute picker. */
    fun createTimePicker(context: Context, listener: OnTimeSelectListener): TimePickerView =
        TimePickerBuilder(context, listener).setType(booleanArrayOf(false, false, false, true, true, false)).build()
}
