/*
 * Shows a moment's background picture in a Ken Burns view and reloads it whenever the observed
 * moments change or the pager offset moves. With no picture path it clears the bitmap and paints
 * the moment's primary colour instead. Otherwise it builds an image request sized to the screen,
 * optionally blurred at half size and shifted by a parallax offset, then decodes it on the IO
 * dispatcher and shows it from the lifecycle scope. Settings are reread on each resume, and the
 * view's animation is paused and resumed with the fragment.
 */
package com.briverex.itime.ui.moment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.flaviofaria.kenburnsview.RandomTransitionGenerator
import com.briverex.itime.R
import com.briverex.itime.bean.DetailSettings
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.FragmentBgPictureBinding
import com.briverex.itime.db.repository.DetailSettingsRepository
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.ext.setPrimaryColorToBg
import com.briverex.itime.util.getPicturePath
import com.briverex.itime.util.transformation.BlurTransformation
import com.briverex.itime.util.transformation.ParallaxTransformation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PictureBackgroundFragment : BaseDetailFragment(), View.OnClickListener {

    companion object {
        val TAG = "PictureBackgroundFragment"

        fun tag() = TAG

        /**
         * The id travels only in the arguments bundle under the key "id", which Android keeps when
         * it recreates the fragment.
         */
        fun newInstance(id: Long) = PictureBackgroundFragment().apply {
            val bundle = Bundle()
            bundle.putLong("id", id)
            arguments = bundle
        }
    }

    private lateinit var mBinding: FragmentBgPictureBinding
    /**
     * Read once at construction and refreshed in onResume; it is only consulted for the OLED check
     * in the empty-path branch.
     */
    private var settings: DetailSettings = DetailSettingsRepository.findFirst()

    private fun reloadPicture(offset: Float = 0f) {
        if (moment == null) return
        val bgPath = moment!!.bgPicturePath
        // A null or empty path clears the bitmap and fills the view with the moment's primary
        // colour from a coroutine; the same result follows in the next branch for any orientation
        // or OLED setting.
        if (bgPath.isNullOrEmpty() &&
            rotationListener?.isLandscape != true &&
            !settings.isOledMode
        ) {
            mBinding.kenBurnsView.setImageBitmap(null)
            lifecycleScope.launch {
                moment!!.setPrimaryColorToBg(mBinding.kenBurnsView)
            }
            return
        }
        if (bgPath.isNullOrEmpty()) {
            mBinding.kenBurnsView.setImageBitmap(null)
            lifecycleScope.launch {
                moment!!.setPrimaryColorToBg(mBinding.kenBurnsView)
            }
            return
        }

        // This local copy shadows the field, so the blur choice reflects the repository at load
        // time.
        val settings = DetailSettingsRepository.findFirst()
        val transformations = mutableListOf<BitmapTransformation>()
        val path = moment!!.getPicturePath(requireContext())
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()
        var request = ImageLoader.with(requireContext()).asBitmap()
            .override(screenWidth, screenHeight)
            .load(path)
        if (settings.isBlurBackgroundPicture) {
            // The later override replaces the screen-sized one, so on a 1080x1920 screen the
            // blurred picture decodes at 540x960 before the radius-50 blur.
            request = request.override(screenWidth / 2, screenHeight / 2)
            transformations.add(BlurTransformation(50))
        }
        // onChanged passes the default 0, so only pager scrolling adds the parallax step.
        if (offset != 0F) {
            transformations.add(ParallaxTransformation(offset))
        }
        lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                try {
                    // submit().get() blocks until decoding ends, which is why it runs on
                    // Dispatchers.IO; any exception swaps in the bundled default picture at screen
                    // size.
                    request.transform(*transformations.toTypedArray()).submit().get()
                } catch (e: Exception) {
                    // Fall back to the bundled default picture
                    ToastUtils.showShort(getString(R.string.error_load_failed))
                    ImageLoader.with(requireContext()).asBitmap()
                        .override(screenWidth, screenHeight)
                        .load(R.drawable.default_picture)
                        .submit().get()
                }
            }
            // A fresh generator is set on each load, with 20-second transitions and linear easing.
            mBinding.kenBurnsView.setTransitionGenerator(
                RandomTransitionGenerator(
                    20000L,
                    LinearInterpolator()
                )
            )
            mBinding.kenBurnsView.setImageBitmap(bitmap)
            // After a 500 ms delay the view is resumed and then paused, so it ends paused with the
            // new bitmap in place.
            if (mBinding.kenBurnsView.isAnimating) {
                delay(500L)
                mBinding.kenBurnsView.resume()
                mBinding.kenBurnsView.pause()
            }
        }
    }

    override fun onChanged(moments: List<Moment>) {
        super.onChanged(moments)
        reloadPicture()
    }

    override fun onOffsetChanged(index: Int, offset: Float) {
        super.onOffsetChanged(index, offset)
        // Each offset change reloads and retransforms the whole picture with that offset.
        reloadPicture(offset)
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentBgPictureBinding.inflate(layoutInflater)
        return mBinding.root
    }

    override fun onPause() {
        super.onPause()
        mBinding.kenBurnsView.pause()
    }

    override fun onResume() {
        super.onResume()
        mBinding.kenBurnsView.resume()
        // Rereading here lets settings changed on other screens take effect on return.
        settings = DetailSettingsRepository.findFirst()
        mBinding.kenBurnsView.setAnimation(settings.isAnimateBackground)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }
}
