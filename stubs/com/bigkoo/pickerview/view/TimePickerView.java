// Stand-in for Android-PickerView's TimePickerView: a dialog with Android's DatePicker and/or TimePicker.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final boolean lunarSwitch;
    private Calendar date;
    private boolean lunar;
    private AlertDialog dialog;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private CheckBox lunarBox;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar date,
                          boolean lunar, boolean lunarSwitch) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.date = date;
        this.lunar = lunar;
        this.lunarSwitch = lunarSwitch;
    }

    public void setDate(Calendar date) { this.date = date; }

    public boolean isLunarCalendar() { return lunar; }

    /**
     * This only stores the flag and ticks the box, so the pickers keep showing solar dates. The
     * library's picker instead redraws its wheels as lunar dates.
     */
    public void setLunarCalendar(boolean lunar) {
        this.lunar = lunar;
        if (lunarBox != null) lunarBox.setChecked(lunar);
    }

    public boolean isShowing() { return dialog != null && dialog.isShowing(); }

    public void dismiss() { if (dialog != null) dialog.dismiss(); }

    public void show() {
        if (dialog == null) build();
        Calendar c = date != null ? date : Calendar.getInstance();
        if (datePicker != null) datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (timePicker != null) {
            timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(c.get(Calendar.MINUTE));
        }
        if (lunarBox != null) lunarBox.setChecked(lunar);
        dialog.show();
    }

    private void build() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Any one of year, month or day shows the whole DatePicker, and type[5] (seconds) is never
        // shown. The library's picker shows one wheel for each true flag.
        if (type[0] || type[1] || type[2]) root.addView(datePicker = new DatePicker(context));
        if (type[3] || type[4]) {
            root.addView(timePicker = new TimePicker(context));
            timePicker.setIs24HourView(true);
        }
        if (lunarSwitch) {
            root.addView(lunarBox = new CheckBox(context));
            lunarBox.setText("Lunar");
            lunarBox.setOnCheckedChangeListener((box, checked) -> lunar = checked);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        dialog = new AlertDialog.Builder(context).setView(scroll)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onTimeSelect(picked().getTime(), root))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private Calendar picked() {
        Calendar c = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        if (datePicker != null) c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            c.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            c.set(Calendar.MINUTE, timePicker.getMinute());
            c.set(Calendar.SECOND, 0);
        }
        return c;
    }
}
