/*
 * Shows one moment full-screen, chosen by the "id" long extra that the companion launcher puts in
 * the intent. onCreate checks that the moment exists, then in one transaction adds the functions
 * and menu overlays plus a card fragment picked by moment type, and for other types a video or
 * picture background. A LiveData observer keeps the moment field current and may strip the
 * backgrounds for OLED mode. The immersive-mode LiveData drives the system UI flags and the
 * overlay visibility. While immersive, taps on the root toggle the overlays and Back leaves
 * immersive mode first.
 */
package com.briverex.itime.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import cn.admobiletop.adsuyi.ad.ADSuyiInterstitialAd
import cn.admobiletop.adsuyi.ad.data.ADSuyiInterstitialAdInfo
import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams
import cn.admobiletop.adsuyi.ad.error.ADSuyiError
import cn.admobiletop.adsuyi.ad.listener.ADSuyiInterstitialAdListener
import cn.admobiletop.adsuyi.util.ADSuyiAdUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.model.MomentModel
import com.briverex.itime.db.repository.DetailSettingsRepository
import com.briverex.itime.databinding.ActivityDetailBinding
import com.briverex.itime.ui.moment.AnniversaryFragment
import com.briverex.itime.ui.moment.BirthdayFragment
import com.briverex.itime.ui.moment.DetailViewModel
import com.briverex.itime.ui.moment.MenuGroupFragment
import com.briverex.itime.ui.moment.MomentFragment
import com.briverex.itime.ui.moment.MomentFunctionsFragment
import com.briverex.itime.ui.moment.PictureBackgroundFragment
import com.briverex.itime.ui.moment.RotationListener
import com.briverex.itime.ui.moment.VideoBackgroundFragment
import com.briverex.itime.util.ext.setPrimaryColorToBg
import com.briverex.itime.widget.WidgetTools
import app.moment.MomentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MomentActivity : BaseActivity(), View.OnClickListener, RotationListener.RotationCallback,
    Runnable {
    companion object Launcher {
        /**
         * Builds an explicit intent carrying the id under the key "id", which onCreate reads back
         * with a default of -1.
         */
        fun launch(id: Long, context: Context) {
            val intent = Intent(context, MomentActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * Both view models are scoped to this activity, so they outlive configuration changes.
     */
    private val momentModel by viewModels<MomentModel>()
    private val detailViewModel by viewModels<DetailViewModel>()

    private lateinit var binding: ActivityDetailBinding
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity; this
     * activity is the only Runnable removed from it.
     */
    private val handler = Handler()
    private var immersiveMode = false
    private var orientationListener: RotationListener? = null
    /**
     * Read by toggleFragments to choose between hiding and showing the overlays; set only by
     * hideFragments and showFragments.
     */
    private var fragmentsShown: Boolean = false
    private var updateJob: Job? = null
    /**
     * Lazy, so the settings query first runs when the OLED check inside the moment observer reads
     * it.
     */
    private val detailSettings by lazy { DetailSettingsRepository.findFirst() }
    /**
     * Each fragment is created on first access with the momentId current at that moment, so none
     * may be touched before onCreate assigns the id.
     */
    private val birthdayFragment by lazy { BirthdayFragment.newInstance(momentId) }
    private val videoBackgroundFragment by lazy { VideoBackgroundFragment.newInstance(momentId) }
    private val pictureBackgroundFragment by lazy { PictureBackgroundFragment.newInstance(momentId) }
    private val anniversaryFragment by lazy { AnniversaryFragment.newInstance(momentId) }
    private val momentFragment by lazy { MomentFragment.newInstance(momentId) }
    private val functionsFragment by lazy { MomentFunctionsFragment.newInstance(momentId) }
    private val menuFragment by lazy { MenuGroupFragment.newInstance(momentId) }
    private lateinit var moment: Moment

    /**
     * Stays -1 until onCreate reads the intent extra, and remains -1 if the extra is missing.
     */
    private var momentId: Long = -1
    lateinit var interstitialAd: ADSuyiInterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch(Dispatchers.IO) {
        }

        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_detail)

        momentId = intent.getLongExtra("id", -1)
        // A missing extra passes -1 here. The return stops the rest of onCreate, so no fragments
        // or observers are set up for an absent moment.
        if (!MomentRepository.existsActiveById(momentId)) {
            Toast.makeText(
                this,
                getString(R.string.moment_does_not_exists),
                Toast.LENGTH_SHORT
            )
                .show()
            WidgetTools.updateAllWidget(this)
            finish()
            return
        }

        val lp = window.attributes
        // Lets the layout extend into display cutouts on the short edges; the attributes object is
        // assigned back to the window so the change takes effect.
        lp.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

        window.attributes = lp
        // Falls back to a default Moment if the lookup returns null even though the existence
        // check passed.
        moment = MomentRepository.findById(momentId) ?: Moment()
        binding.rootDetail.setOnClickListener(this)
        val transaction = supportFragmentManager.beginTransaction()
            .add(R.id.functions_container, functionsFragment, MomentFunctionsFragment.tag())
            .add(R.id.container_menu, menuFragment, MenuGroupFragment.tag())

        // Example: BIRTHDAY gets only the birthday card, and ANNIVERSARY only the anniversary
        // card. Any other type gets the moment card plus a background. When both a video path and
        // a picture path are non-empty, the video is used because it is checked first.
        when (moment.type) {
            MomentType.BIRTHDAY -> {
                transaction.add(R.id.card_container, birthdayFragment, BirthdayFragment.tag())
            }
            MomentType.ANNIVERSARY -> {
                transaction.add(R.id.card_container, anniversaryFragment, AnniversaryFragment.tag())
            }
            else -> {
                transaction.add(R.id.card_container, momentFragment, MomentFragment.tag())
                val bgVideoPath = moment.bgVideoPath
                when {
                    bgVideoPath?.isNotEmpty() == true -> {
                        // replace clears whatever is already in container_bg before adding the
                        // background fragment.
                        transaction.replace(
                            R.id.container_bg,
                            videoBackgroundFragment,
                            VideoBackgroundFragment.tag()
                        )
                    }
                    moment.bgPicturePath?.isNotEmpty() == true -> {
                        transaction.replace(
                            R.id.container_bg,
                            pictureBackgroundFragment,
                            PictureBackgroundFragment.tag()
                        )
                    }
                }
            }
        }
        // commit schedules the transaction on the main thread rather than running it immediately.
        transaction.commit()
        // Birthday moments use white text and get no rotation listener. Every other type uses
        // black text on a white selection colour and registers this activity as the rotation
        // callback.
        if (moment.type == MomentType.BIRTHDAY) {
            detailViewModel.textColor = Color.WHITE
            detailViewModel.selectedColor = ContextCompat.getColor(this, R.color.black_space_shuttle_2)
        } else {
            detailViewModel.textColor = Color.BLACK
            detailViewModel.selectedColor = Color.WHITE
            orientationListener = RotationListener(this).also { it.callback = this }
        }
        // The listener is enabled for every moment type except anniversaries.
        if (!moment.isAnniversary) orientationListener!!.enable()

        // When the list is empty the activity finishes, but the OLED check below still runs with
        // the previous moment. In OLED mode every non-anniversary moment loses its background
        // fragments and gets a black root, overriding the colour set by updateBackgroundColor.
        momentModel.getMomentLiveData(momentId).observe(this, { moments ->
            if (moments.isEmpty()) {
                finish()
            } else {
                moment = moments[0]
            }
            if (!moment.isAnniversary && detailSettings.isOledMode) {
                removeBackgroundFragments()
                binding.rootDetail.setBackgroundColor(Color.BLACK)
            }
        })
        // The posted status is non-null asserted before it is applied.
        detailViewModel.immersiveModeLiveData.observe(this, { status ->
            setImmersiveMode(status!!)
        })
        updateBackgroundColor()
    }

    /**
     * In landscape the background image becomes a square of screen height on each side. For
     * example, on a 1080×2340 screen it is 2340×2340. In portrait it is 1080 wide by 2340 high.
     */
    override fun onRotationChanged(rotationIndex: Int, rotationDegrees: Float) {
        if (orientationListener?.isLandscape == true) {
            binding.imgBackground.layoutParams.width = ScreenUtils.getScreenHeight()
            binding.imgBackground.layoutParams.height = ScreenUtils.getScreenHeight()
        } else {
            binding.imgBackground.layoutParams.width = ScreenUtils.getScreenWidth()
            binding.imgBackground.layoutParams.height = ScreenUtils.getScreenHeight()
        }
    }

    override fun onBackPressed() {
        // In immersive mode Back only exits immersive mode; a second press closes the activity.
        if (immersiveMode) {
            setImmersiveMode(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // Taps on the root toggle the overlays only while immersive; otherwise they are ignored.
        if (v?.id == R.id.root_detail && immersiveMode) {
            toggleFragments()
        }
    }

    private fun setImmersiveMode(enabled: Boolean) {
        immersiveMode = enabled
        // Enabling sets sticky immersive flags that hide the status and navigation bars and fades
        // the overlays out. Disabling keeps only the layout-fullscreen flag, shows the overlays
        // without restarting the update job, and cancels any running job.
        if (enabled) {
            binding.rootDetail.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            hideFragments()
        } else {
            binding.rootDetail.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            showFragments(false)
            cancelUpdateJob()
        }
    }

    private fun updateBackgroundColor() {
        // Birthday uses a fixed ARGB colour. Anniversary and the other types both apply the
        // moment's primary colour in a coroutine tied to the activity lifecycle, which uses the
        // moment field as it is when the coroutine runs.
        when (moment.type) {
            MomentType.BIRTHDAY -> binding.rootDetail.setBackgroundColor(0xFFFF807A.toInt())
            MomentType.ANNIVERSARY -> {
                lifecycleScope.launch {
                    moment.setPrimaryColorToBg(binding.rootDetail)
                }
            }
            else -> {
                lifecycleScope.launch {
                    moment.setPrimaryColorToBg(binding.rootDetail)
                }
            }
        }
    }

    private fun hideFragments() {
        // Hides the overlays with fade animations and records the hidden state.
        getFragmentTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .hide(functionsFragment)
            .hide(menuFragment)
            .commit()
        fragmentsShown = false
    }

    /**
     * Any pending post of this Runnable is removed each time the overlays are shown. Only when
     * restartUpdateJob is true is the update job restarted. The old job is cancelled first, so at
     * most one runs.
     */
    private fun showFragments(restartUpdateJob: Boolean = false) {
        getFragmentTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .show(functionsFragment)
            .show(menuFragment)
            .commit()
        handler.removeCallbacks(this)
        fragmentsShown = true
        if (restartUpdateJob) {
            cancelUpdateJob()
            updateJob = lifecycleScope.launch(Dispatchers.Main) {
            }
        }
    }

    private fun removeBackgroundFragments() {
        // Removes both background fragments whichever was added. Reading the lazy properties
        // creates any fragment not yet made, and removing a fragment that was never added has no
        // effect.
        supportFragmentManager.beginTransaction()
            .remove(pictureBackgroundFragment)
            .remove(videoBackgroundFragment)
            .commit()
    }

    private fun toggleFragments() {
        // Showing passes true, so reopening the overlays with a tap restarts the update job.
        if (fragmentsShown) {
            hideFragments()
        } else {
            showFragments(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending posts of this Runnable and disables the rotation listener, which is null
        // for birthday moments, hence the safe call.
        handler.removeCallbacks(this)
        orientationListener?.disable()
    }

    override fun run() {
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs the ad setup after onCreate and the restored state have been handled.
        initInterstitialAd()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun cancelUpdateJob() {
        // Cancels the update job only while it is still active; a null or finished job is left
        // alone.
        if (updateJob?.isActive == true) {
            updateJob?.cancel()
        }
    }

    private fun initInterstitialAd() {
        // Configures the interstitial with video sound on. Its listener shows an ad as soon as it
        // is received and logs failures; the other callbacks do nothing.
        interstitialAd = ADSuyiInterstitialAd(this)
        val adSuyiExtraParams = ADSuyiExtraParams.Builder()
            .setVideoWithMute(false)
            .build()
        interstitialAd.setLocalExtraParams(adSuyiExtraParams)
        interstitialAd.setListener(object : ADSuyiInterstitialAdListener {
            override fun onAdReceive(adSuyiInterstitialAdInfo: ADSuyiInterstitialAdInfo) {
                // Shows the ad immediately on receipt, using this activity as the host.
                ADSuyiAdUtil.showInterstitialAdConvenient(
                    this@MomentActivity,
                    adSuyiInterstitialAdInfo
                )
            }

            override fun onAdExpose(adSuyiInterstitialAdInfo: ADSuyiInterstitialAdInfo) {

            }

            override fun onAdClick(adSuyiInterstitialAdInfo: ADSuyiInterstitialAdInfo) {

            }

            override fun onAdFailed(adSuyiError: ADSuyiError) {
                // Load or show failures are only logged; the screen carries on without an ad.
                LogUtils.e("onAdFailed----->$adSuyiError")
            }

            override fun onAdClose(adSuyiInterstitialAdInfo: ADSuyiInterstitialAdInfo) {

            }

            override fun onAdReady(adSuyiInterstitialAdInfo: ADSuyiInterstitialAdInfo) {

            }
        })
    }

}
