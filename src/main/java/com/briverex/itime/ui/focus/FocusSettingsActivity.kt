/*
 * Edits the PomoSettings object from getInstance in place: the seek bars and the switch write into
 * it as they change. Only the action button persists it with PomoSettings.save and reports
 * RESULT_OK. Leaving through the back image finishes without saving or setting a result, although
 * the object's fields may already have been changed.
 */
package com.briverex.itime.ui.focus

import android.os.Bundle
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.databinding.ActivityFocusSettingsBinding
import com.briverex.itime.databinding.ItemSettingsSeekbarBinding

/** Focus settings: pomodoro and break lengths, auto start of the next pomodoro; Save keeps them and answers RESULT_OK. */
class FocusSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivityFocusSettingsBinding>(this, R.layout.activity_focus_settings)
        val settings = PomoSettings.getInstance()
        binding.pomoSettings = settings
        // Focus length ranges from 1 to 120 minutes and break length from 1 to 60. Each seek bar
        // starts at the stored value.
        binding.focusDurationSeekbar.setup(R.string.focus_duration, 1, 120, settings.pomoMinutes) { settings.pomoMinutes = it }
        binding.breakDurationSeekbar.setup(R.string.break_duration, 1, 60, settings.shortBreakMinutes) { settings.shortBreakMinutes = it }
        binding.autoStartSwitch.title.setText(R.string.auto_start_next)
        binding.autoStartSwitch.switchView.isChecked = settings.isAutoNext
        binding.autoStartSwitch.switchView.setOnCheckedChangeListener { _, checked -> settings.isAutoNext = checked }
        binding.backImage.setOnClickListener { finish() }
        binding.actionButton.setOnClickListener {
            PomoSettings.save(settings)
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * progress is assigned after min and max, so a stored value such as 110 is not clamped to the
     * default 0..100 range. The listener is attached last, so setting the initial progress does
     * not call onChange.
     */
    private fun ItemSettingsSeekbarBinding.setup(title: Int, min: Int, max: Int, minutes: Int, onChange: (Int) -> Unit) {
        this.title.setText(title)
        seekBar.min = min
        seekBar.max = max
        seekBar.progress = minutes
        value.text = minutes.toString()
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                value.text = progress.toString()
                onChange(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }
}
