/*
 * Settings screen for a moment's detail view that ties five switch preferences to one shared
 * DetailSettings record, plus a preference that resets the current moment's background.
 * onCreatePreferences inflates the preference XML, and onViewCreated then looks up each preference
 * by key and attaches listeners, so the lateinit fields are usable only after that point. Each
 * switch toggle writes its boolean into detailSettings, logs an analytics event, marks the host
 * activity's result as OK and saves the record through DetailSettingsRepository.
 */
package com.briverex.itime.ui.moment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.blankj.utilcode.util.ToastUtils
import com.briverex.itime.R
import com.briverex.itime.bean.DetailSettings
import com.briverex.itime.db.repository.DetailSettingsRepository
import com.briverex.itime.util.AnalyticsTracker
import app.moment.MomentRepository

class MomentDetailSettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {

    private lateinit var mAutoRotationPicture: SwitchPreference

    private lateinit var mShowOverlap: SwitchPreference

    private lateinit var mPictureAnimation: SwitchPreference

    private lateinit var mPictureBlur: SwitchPreference

    private lateinit var mOledMode: SwitchPreference

    private lateinit var mUseDefaultPicture: Preference

    /**
     * Loaded on first access and then reused, so later toggles change and re-save this same
     * instance instead of reading the repository again.
     */
    private val detailSettings: DetailSettings by lazy {
        DetailSettingsRepository.findFirst()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.moment_detail_preferences)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a key missing from the inflated XML throw here, during view creation.
        mAutoRotationPicture =
            findPreference(getString(R.string.key_auto_rotation_picture))!!
        mShowOverlap = findPreference(getString(R.string.key_show_overlap))!!
        mPictureAnimation = findPreference(getString(R.string.key_picture_animation))!!
        mOledMode = findPreference(getString(R.string.key_oled_mode))!!
        mPictureBlur = findPreference(getString(R.string.key_picture_blur))!!
        mUseDefaultPicture = findPreference(getString(R.string.key_use_default_picture))!!

        // Only the five switches route through onPreferenceChange; mUseDefaultPicture gets its own
        // click lambda below.
        mPictureAnimation.onPreferenceChangeListener = this
        mShowOverlap.onPreferenceChangeListener = this
        mAutoRotationPicture.onPreferenceChangeListener = this
        mOledMode.onPreferenceChangeListener = this
        mPictureBlur.onPreferenceChangeListener = this
        // Clears the moment's custom background picture and video
        mUseDefaultPicture.setOnPreferenceClickListener {
            // -1 is the fallback when the intent has no "id" extra; in that case nothing is
            // cleared, but the result is still set to OK and the toast still shows.
            val id = requireActivity().intent.getLongExtra("id", -1L)
            if (id != -1L) {
                val moment = MomentRepository.findById(id)
                if (moment != null) {
                    moment.bgPicturePath = null
                    moment.bgVideoPath = null
                    MomentRepository.updateMoment(moment)
                }
            }
            requireActivity().setResult(Activity.RESULT_OK)
            ToastUtils.showShort(getString(R.string.reset))
            // Returning true marks the click as handled.
            true
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // The cast holds because only SwitchPreference instances are registered with this
        // listener, and they deliver Boolean values.
        val enabled = newValue as Boolean
        // Branches match by equality against the stored fields; a preference that matches none
        // still falls through to the result and save steps below.
        when (preference) {
            mPictureAnimation -> {
                detailSettings.animateBackground = enabled
                AnalyticsTracker.trackEvent(
                    requireContext(),
                    "isAnimateBackground",
                    enabled.toString()
                )
            }
            mOledMode -> {
                detailSettings.oledMode = enabled
                AnalyticsTracker.trackEvent(
                    requireContext(),
                    "isOledMode",
                    enabled.toString()
                )
            }
            mShowOverlap -> {
                detailSettings.transparentOverlap = enabled
                AnalyticsTracker.trackEvent(
                    requireContext(),
                    "isTransparentOverlap",
                    enabled.toString()
                )
            }
            mAutoRotationPicture -> {
                detailSettings.autoRotatePicture = enabled
                AnalyticsTracker.trackEvent(
                    requireContext(),
                    "isAutoRotatePicture",
                    enabled.toString()
                )
            }
            mPictureBlur -> {
                detailSettings.blurBackgroundPicture = enabled
                AnalyticsTracker.trackEvent(
                    requireContext(),
                    "isBlurBackgroundPicture",
                    enabled.toString()
                )
            }
        }
        // Lets the launching activity see RESULT_OK when this one finishes, so it can react to the
        // changed settings.
        requireActivity().setResult(Activity.RESULT_OK)
        DetailSettingsRepository.put(detailSettings)
        // Returning true lets the switch keep its new checked state.
        return true
    }


    override fun onPreferenceClick(preference: Preference): Boolean {
        // Returning false leaves the click unconsumed.
        return false
    }

}
