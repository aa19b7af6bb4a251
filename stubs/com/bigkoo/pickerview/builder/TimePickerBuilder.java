// Stand-in for Android-PickerView's TimePickerBuilder: sets up a TimePickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import java.util.Calendar;

public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, false, false, false};
    private Calendar date;
    private boolean lunar;
    private boolean lunarSwitch;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shown fields: year, month, day, hours, minutes, seconds. */
    public TimePickerBuilder setType(boolean[] type) { this.type = type; return this; }

    public TimePickerBuilder setDate(Calendar date) { this.date = date; return this; }

    public TimePickerBuilder setLunarCalendar(boolean lunar) { this.lunar = lunar; return this; }

    /** Shows a check box that sets the lunar flag (the library's own picker does this with a custom layout). */
    public TimePickerBuilder setLunarSwitch(boolean show) { this.lunarSwitch = show; return this; }

    public TimePickerView build() { return new TimePickerView(context, listener, type, date, lunar, lunarSwitch); }
}
