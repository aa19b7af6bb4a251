/*
 * Lays out a title, a seek bar and a value label in a row. The value is shifted by min, because
 * the SeekBar's progress always counts up from 0. The label follows every change to progress, but
 * the listener hears only changes made by the user, so setNewValue updates the display without
 * reporting it. There is one optional listener, and each call to setValueChangedListener replaces
 * it.
 */
package com.briverex.itime.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.briverex.itime.R

/** A titled slider (app:sliderTitle, app:sliderMin, app:sliderMax) that reports the values the user picks. */
class SliderSettingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface ValueChangedListener {
        fun onSliderValueChanged(slider: SliderSettingsView, value: Int)
    }

    private val title = TextView(context)
    private val valueText = TextView(context)
    private val seekBar = SeekBar(context)
    private val min: Int
    private var listener: ValueChangedListener? = null

    init {
        orientation = HORIZONTAL
        val a = context.obtainStyledAttributes(attrs, R.styleable.SliderSettingsView)
        title.text = a.getString(R.styleable.SliderSettingsView_sliderTitle)
        min = a.getInt(R.styleable.SliderSettingsView_sliderMin, 0)
        // Progress starts at 0, so the bar's max is the span: sliderMin 10 and sliderMax 60 give a
        // max of 50, and progress 0 shows 10.
        seekBar.max = a.getInt(R.styleable.SliderSettingsView_sliderMax, 100) - min
        // Every attribute is read before recycle, because the TypedArray must not be used
        // afterwards.
        a.recycle()
        addView(title)
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueText)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                valueText.text = (progress + min).toString()
                // fromUser filters out changes made in code, such as those from setNewValue.
                if (fromUser) listener?.onSliderValueChanged(this@SliderSettingsView, progress + min)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    val value: Int get() = seekBar.progress + min

    /** Shows a value without reporting it. */
    fun setNewValue(value: Int) {
        // The SeekBar keeps progress within 0..max, so a value below min or above the max moves
        // the bar to its end.
        seekBar.progress = value - min
        valueText.text = value.toString()
    }

    fun setValueChangedListener(listener: ValueChangedListener) {
        this.listener = listener
    }
}
