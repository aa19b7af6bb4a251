/*
 * Builds the settings screen: it inflates the view binding, sends every row tap to one click
 * handler, and runs two switches, one for the lock screen and one for the overlap window. Both
 * switches check the draw-over-other-apps permission first, and the lock screen also needs
 * premium. The lock-screen flag lives in a Preference delegate. The overlap state is read from the
 * CountdownOverlap singleton and kept in step through a SharedPreferences listener. The premium
 * label is set once from AccountManager and then refreshed from premiumModel's LiveData. Tapping
 * the lock-screen or overlap row flips its switch, so those taps go through the same toggle
 * handlers.
 */
package com.briverex.itime.ui.fragment

import account.AccountManager
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.umeng.analytics.MobclickAgent
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.activity.CommonFragmentActivity
import com.briverex.itime.activity.PremiumActivity
import com.briverex.itime.activity.WebActivity
import com.briverex.itime.activity.web.VueActivity
import com.briverex.itime.api.result.Premium
import com.briverex.itime.bean.model.PremiumModel
import com.briverex.itime.databinding.FragmentSettingsBinding
import com.briverex.itime.ui.account.login.LoginActivity
import com.briverex.itime.ui.dialog.PermissionDialog
import com.briverex.itime.ui.lockscreen.LockScreenService
import com.briverex.itime.ui.overlap.CountdownOverlap
import com.briverex.itime.ui.overlap.CountdownSettingsOverlap
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.GuideUtil
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.ext.requestPermission
import com.briverex.itime.util.ext.setGone
import com.briverex.itime.util.ext.show
import com.briverex.itime.util.startAnimatedVector
import config.UrlConfig
import org.koin.android.ext.android.inject

/**
 * One instance serves as the click listener for all rows and as the preference-change listener, so
 * `this` is what gets registered in onViewCreated.
 */
class SettingsFragment : BaseFragment(),
    View.OnClickListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        private const val TAG = "SETTINGS_FRAGMENT"
        val logTag: String get() = SettingsFragment.TAG
        /**
         * Arguments are always an empty Bundle; nothing is read from them.
         */
        fun newInstance(): SettingsFragment = SettingsFragment().apply {
            arguments = Bundle()
        }
    }

    // binding
    private lateinit var binding: FragmentSettingsBinding

    // persistence
    private var mLockScreen by Preference("4oBjx2A9", false)
    /**
     * Defaults to true, so the tip dialog shows on the first enable until the negative button sets
     * it to false.
     */
    private var showLockScreenTip by Preference("zee9Iefoh6iw", true)

    // view models
    val premiumModel: PremiumModel by inject()

    // dialogs
    private val permissionDialog by lazy { PermissionDialog(this.requireBaseActivity()) }
    /**
     * Built on first use and reused after that. The neutral button gets a null listener here
     * because its real click handler is attached in onLockScreenToggled after show().
     */
    private val lockScreenTipDialog: AlertDialog by lazy {
        AlertDialog.Builder(this.requireBaseActivity())
            .setMessage(R.string.tip_lock_screen_service)
            .setNegativeButton(R.string.dont_show_again) { _, _ ->
                showLockScreenTip = false
            }.setNeutralButton(R.string.app_permission_guide, null)
            .setPositiveButton(R.string.confirm) { dialog, _ ->
                dialog.dismiss()
            }.create()
    }

    /**
     * lock screen
     */
    private fun onLockScreenToggled(button: CompoundButton, isChecked: Boolean) {
        binding.imgLockScreen.startAnimatedVector()
        // Three cases: switched off, switched on without overlay permission, and switched on with
        // permission, where premium decides whether it stays on.
        if (!isChecked) {
            // The flag is written before LockScreenService.start, so the persisted value is
            // already false when the service is started.
            mLockScreen = false
            LockScreenService.start(this.requireContext())
            MobclickAgent.onEvent(activity, "DISABLE_LOCK_SCREEN")
        } else if (!Settings.canDrawOverlays(activity)) {
            requireActivity().let {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${it.packageName}")
                )
                // Uses request code 807, the same code as the overlap path, and launches from the
                // host activity rather than the fragment.
                it.startActivityForResult(intent, 807)
                Toast.makeText(requireContext(), R.string.grant_overlap_permission, Toast.LENGTH_SHORT)
                    .show()
                // Unchecking here fires the listener again with isChecked false. That runs the
                // disable branch, which clears mLockScreen, starts the service and logs
                // DISABLE_LOCK_SCREEN.
                button.isChecked = false
            }
        } else
            if (AccountManager.isPremium()) {
                mLockScreen = true
                MobclickAgent.onEvent(activity, "ENABLE_LOCK_SCREEN")
                LockScreenService.start(this.requireContext())
                if (showLockScreenTip) {
                    lockScreenTipDialog.show()
                    // getButton returns the button only after show(). Replacing its listener means
                    // a neutral tap opens app details without going through the dialog's own click
                    // handling.
                    lockScreenTipDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setOnClickListener(::onPermissionGuideClick)
                }
            } else {
                // lock screen requires premium
                PremiumActivity.Launcher.showTutorial(requireContext(), PremiumActivity.lockScreenVideoUrl)
                // As above, this re-enters onLockScreenToggled with false, so the disable branch
                // also runs.
                button.isChecked = false
                mLockScreen = false
            }
    }

    private fun onPermissionGuideClick(view: View) {
        PermissionUtils.launchAppDetailsSettings()
    }

    /**
     * Overlap Window
     */
    private fun onOverlapToggled(button: CompoundButton, isChecked: Boolean) {
        // The icon animates on every toggle, including ones that are reverted at once for lack of
        // permission.
        binding.imgOverlap.startAnimatedVector()
        if (isChecked) {
            if (!Settings.canDrawOverlays(activity)) {
                requireActivity().let {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${it.packageName}")
                    )
                    startActivityForResult(intent, 807)
                    Toast.makeText(requireContext(), R.string.grant_overlap_permission, Toast.LENGTH_SHORT)
                        .show()
                    // Resetting the switch re-enters onOverlapToggled with false, which calls
                    // clearAll on the overlap.
                    binding.switchOverlap.isChecked = false
                }
            } else {
                // enable overlap window
                MobclickAgent.onEvent(requireActivity(), "ENABLE_OVERLAP_WINDOW")
                // The settings overlay is shown before enable is set on CountdownOverlap.
                CountdownSettingsOverlap.getInstance().show()
                CountdownOverlap.getInstance().enable = true
            }
        } else // disabled overlap window
            CountdownOverlap.getInstance().clearAll()
    }

    /**
     * Overlap Permission request
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 807 is handled here. A cancelled result leaves things as they are, and any
        // other result shows the countdown overlap.
        if (requestCode == 807) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return
            }
            CountdownOverlap.getInstance().show()
        }
    }

    private fun onPremiumChanged(premium: Premium?) {
        LogUtils.i("Premium Info updated")
        // Premium counts as active only when it is non-null and expireAt is now or later. A null
        // value, or an expiry one second in the past, shows unlock_now.
        if (premium != null && !premium.expireAt.isBeforeNow) {
            binding.tvPremiumStatus.text = getString(R.string.unlocked)
        } else {
            binding.tvPremiumStatus.text = getString(R.string.unlock_now)
        }
    }

    /** Settings Lifecycle Callbacks **/
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent container; the returned root becomes the fragment's view.
        binding = FragmentSettingsBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.llWidgets.setOnClickListener(this)
        binding.llLockScreen.setOnClickListener(this)
        binding.llShareApp.setOnClickListener(this)
        binding.llPreferences.setOnClickListener(this)
        binding.llHelpFeedback.setOnClickListener(this)
        binding.llPrivacy.setOnClickListener(this)
        binding.llRateApp.setOnClickListener(this)
        binding.linearOverlap.setOnClickListener(this)
        binding.llIcs.setOnClickListener(this)
        binding.llNumeralsTypeface.setOnClickListener(this)
        binding.tvVersion.text = "V 7.9.7"
        binding.tvVersion.setOnClickListener { CommonFragmentActivity.start(requireBaseActivity(), 2) }
        binding.cardPremium.setOnClickListener(this)

        // The stored state is applied before the listener is attached, so restoring it does not
        // run onLockScreenToggled.
        binding.switchLockScreen.isChecked = mLockScreen
        binding.switchLockScreen.setOnCheckedChangeListener { button, isChecked ->
            onLockScreenToggled(button, isChecked)
        }

        // Same order as above: the switch reads the singleton's enable flag before its listener
        // exists.
        binding.switchOverlap.isChecked = CountdownOverlap.getInstance().enable
        binding.switchOverlap.setOnCheckedChangeListener { button, isChecked ->
            onOverlapToggled(button, isChecked)
        }

        // Gives an immediate label from AccountManager before premiumModel's LiveData delivers a
        // value.
        if (AccountManager.isPremium())
            binding.tvPremiumStatus.text = getString(R.string.unlocked)
        else
            binding.tvPremiumStatus.text = getString(R.string.unlock_now)

        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed while the
        // fragment lives on.
        premiumModel.premium.observe(viewLifecycleOwner) { onPremiumChanged(it) }
        // Paired with the unregister call in onDestroy.
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the feedback row and its divider hide or reappear each time
        // the screen returns, depending on the ShareHelper check.
        if (ShareHelper.isVivoReminderDue(requireContext())) {
            binding.dividerFeedback.setGone()
            binding.llHelpFeedback.setGone()
        } else {
            binding.llHelpFeedback.show()
            binding.dividerFeedback.show()
        }
        // Anchors a guide to the widgets row each time the screen resumes.
        GuideUtil.showGuide(
            requireActivity(),
            GuideUtil.GuideBean("cebij5sah6iequie0Aughoovahm3cuji", binding.llWidgets)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * User clicked Items
     *
     * @param v the itemview
     */
    override fun onClick(v: View?) {
        // A null view is ignored; otherwise the view id picks the action.
        if (v == null) return
        when (v.id) {
            R.id.card_premium -> openActivity(PremiumActivity::class.java)

            R.id.ll_widgets ->
                VueActivity.start(this.requireContext(), "/widget/gallery")

            R.id.linear_overlap -> {
                // Flipping the switch fires onOverlapToggled, so the permission check and enable
                // logic run exactly as for a direct switch tap.
                binding.switchOverlap.isChecked = !binding.switchOverlap.isChecked
            }
            R.id.ll_numerals_typeface -> {
                CommonFragmentActivity.start(requireBaseActivity(), 4)
            }
            R.id.ll_ics -> {
                // The ICS settings page opens only for logged-in users; others get a toast and the
                // login screen.
                if (AccountManager.isLogin()) {
                    VueActivity.start(this.requireContext(), VueActivity.settingsIcsPath)
                } else {
                    showToastById(R.string.login_in_first)
                    openActivity(LoginActivity::class.java)
                }
            }
            R.id.ll_lock_screen -> {
                // Routes through onLockScreenToggled in the same way, so the permission and
                // premium checks still apply.
                binding.switchLockScreen.isChecked = !binding.switchLockScreen.isChecked
            }
            R.id.ll_help_feedback -> {
                ShareHelper.openHelp(this.requireContext())
            }
            R.id.ll_rate_app -> {
                ShareHelper.openAppStore(requireBaseActivity())
                AnalyticsTracker.logEvent(this.requireContext(), "RATE_APP")
            }
            R.id.ll_privacy ->{
                val intent = Intent(context, WebActivity::class.java).apply {
                    putExtra(WebActivity.URL, UrlConfig.getInstance().getPrivacyUrl())
                    putExtra(WebActivity.TITLE, getString(R.string.privacy))
                }
                startActivity(intent)
            }
            R.id.ll_share_app -> {
                // The permission request and the share call are made one after the other in the
                // same branch.
                requireBaseActivity().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ShareHelper.shareAppPicture(requireActivity())
            }

            // 个性化
            R.id.ll_preferences -> {
                CommonFragmentActivity.start(requireBaseActivity(), 3)
            }
        }
    }

    /**
     * Only changes of the overlap-related keys refresh the overlap switch.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only these two keys update the overlap switch. Any other key, or a null key, is ignored.
        // Setting isChecked here also fires onOverlapToggled if the value changes.
        when (key) {
            "xie9tahPhoo9", "aeph7iGhi2ko2" -> binding.switchOverlap.isChecked = CountdownOverlap.getInstance().enable
        }
    }

}
