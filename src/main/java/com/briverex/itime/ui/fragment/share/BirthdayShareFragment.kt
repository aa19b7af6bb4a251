/*
 * Shows a birthday share card for the Moment whose id is in the fragment arguments, and lets the
 * avatar be swapped for a picked, cropped image before the card is captured. Tapping the avatar
 * opens a picker through pickImageLauncher. Its Uri goes to UCrop, which writes a square crop to
 * the cache file held in imageFile, and onActivityResult loads that file into the avatar. A stored
 * flag drives a hint: while it is true, each resume shows a toast and a breathing animation on the
 * avatar.
 */
package com.briverex.itime.ui.fragment.share

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.umeng.analytics.MobclickAgent
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.FragmentBirthdayShareBinding
import com.briverex.itime.util.ShareHelper
import com.yalantis.ucrop.UCrop
import imageloader.loadImage
import app.moment.MomentRepository
import java.io.File

class BirthdayShareFragment : BaseImageShareFragment() {

    companion object {

        fun newInstance(moment: Moment): BirthdayShareFragment {
            val args = Bundle()
            args.putLong("id", moment.id)
            val fragment = BirthdayShareFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Loaded on first use in onResume, when the fragment has a context to read the animation
     * resource from.
     */
    private val breathingAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.breathing_light)
    }

    private val rotateAnimation: RotateAnimation by lazy(RotateAnimationFactory)
    /**
     * Read and written through the Preference delegate under a fixed key, defaulting to true;
     * tapping the avatar sets it to false.
     */
    private var mShowTip: Boolean by Preference("PhahMeef1aiT1", true)

    lateinit var mBinding: FragmentBirthdayShareBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentBirthdayShareBinding.inflate(inflater, container, false)
        mBinding.lifecycleOwner = this
        return mBinding.root
    }

    override fun onResume() {
        super.onResume()
        // The lazy instance is reused, so the same RotateAnimation object is restarted on every
        // resume.
        mBinding.rotatingView.startAnimation(rotateAnimation)
        if (mShowTip) {
            ToastUtils.showLong(getString(R.string.tip_change_pic))
            mBinding.ivAvatar.startAnimation(breathingAnimation)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val moment = MomentRepository.findById(requireArguments().getLong("id", 1))!!
        mBinding.moment = moment

        // 头像点击点击选择图片
        mBinding.ivAvatar.setOnClickListener {
            // Only a tap while the hint is on stops the breathing animation and clears the flag;
            // later taps go straight to the picker.
            if (mShowTip) {
                mBinding.ivAvatar.clearAnimation()
                mShowTip = false
            }
            MobclickAgent.onEvent(requireActivity(), "PICK_MOMENT_IMAGE")
            pickImageLauncher.launch(ShareHelper.createImagePickerIntent(requireContext()))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d("$requestCode")
        if (resultCode == Activity.RESULT_OK) {
            // The crop is started with startActivityForResult and REQUEST_CROP, so its result
            // lands here. imageFile still holds the destination path set when the crop began.
            if (requestCode == UCrop.REQUEST_CROP) {
                mBinding.ivAvatar.loadImage(imageFile.absolutePath)
            }
        }
    }

    /**
     * 截图
     */
    override fun captureBitmap(): Bitmap? {
        // 截图
        mBinding.shareContent.isDrawingCacheEnabled = true
        mBinding.shareContent.buildDrawingCache()
        val captureBitmap = Bitmap.createBitmap(mBinding.shareContent.drawingCache)
        mBinding.shareContent.isDrawingCacheEnabled = false
        return captureBitmap
    }

    private var imageFile: File = File("")

    /**
     * Registered in a property initializer because registerForActivityResult must be called before
     * the fragment is created. A result with no data Uri, such as a cancelled pick, skips the
     * crop.
     */
    val pickImageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result?.data?.data?.let { uri ->
                with(requireContext()) {
                    imageFile = File(cacheDir, "${System.currentTimeMillis()}.jpg")
                    // An aspect ratio of 500 to 500 is 1:1, and the output is capped at 500 pixels
                    // on each side.
                    UCrop
                        .of(uri, Uri.fromFile(imageFile))
                        .withOptions(ShareHelper.createCropOptions())
                        .withAspectRatio(500.0f, 500.0f)
                        .withMaxResultSize(500, 500)
                        .getIntent(requireContext()).let { this@BirthdayShareFragment.startActivityForResult(it, UCrop.REQUEST_CROP) }
                }
            }
        }
}
