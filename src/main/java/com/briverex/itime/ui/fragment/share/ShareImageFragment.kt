/*
 * Builds a shareable card with a picture, title, optional note, today's date and a signed day
 * count, and hands it out as a bitmap through captureBitmap. newInstance packs the image path,
 * days, title and note into arguments; onActivityCreated reads them, fills the text views and
 * calls loadImage, which runs again for each picture the user picks. loadImage fetches the bitmap
 * off the main thread, then takes background and text colours from a Palette of it and rebuilds
 * the styled day-count text. A flag keeps a breathing animation on the picture in onResume until
 * the first tap on it.
 */
package com.briverex.itime.ui.fragment.share

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import com.blankj.utilcode.util.SpanUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.umeng.analytics.MobclickAgent
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.databinding.FragmentShareMomentBinding
import com.briverex.itime.util.FontManager
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.PictureCropEngine
import com.briverex.itime.util.StoragePermissionHelper
import com.briverex.itime.util.absoluteInt
import com.briverex.itime.util.ext.setGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import java.io.File
import java.util.Locale

class ShareImageFragment : BaseImageShareFragment() {

    private val showTipStore = Preference("aet9sae3Qui3", true)
    /**
     * Read and written through showTipStore, with true as its default; the first picture tap sets
     * it false.
     */
    private var showTip by showTipStore
    private lateinit var mBinding: FragmentShareMomentBinding
    private val breathingAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.breathing_light)
    }
    /**
     * A new cache-dir file is made on each picture tap before the gallery opens, so each crop gets
     * a fresh target.
     */
    private var tempImageFile = File("")
    /**
     * Read lazily from arguments. Its sign picks the wording: zero or more uses the until text,
     * below zero the since text.
     */
    private val days: Int by lazy { requireArguments().getInt("days") }

    companion object {
        fun newInstance(
            image: String,
            days: Int,
            title: String,
            note: String
        ): ShareImageFragment {
            // These keys must match the ones read in onActivityCreated and by days.
            val fragment = ShareImageFragment()
            val bundle = Bundle()
            bundle.putString("image", image)
            bundle.putInt("days", days)
            bundle.putString("title", title)
            bundle.putString("note", note)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // mBinding is lateinit and set only here, so every later method, including the coroutine
        // in loadImage, needs this to have run first.
        mBinding = FragmentShareMomentBinding.inflate(inflater)
        return mBinding.root
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val image: String? = requireArguments().getString("image")
        val title: String? = requireArguments().getString("title")
        val note: String? = requireArguments().getString("note")
        // A null or empty image path makes loadImage fall back to the default drawable.
        loadImage(image)
        mBinding.tvTitle.setText(title)
        mBinding.ivPicture.setOnClickListener(this::onChangePictureClick)
        val todayTime = DateTime.now()
        // The month is always in English, e.g. 5 March gives "Mar.05", while the weekday below
        // uses the default locale.
        mBinding.tvDate.text = todayTime.toString("MMM.dd", Locale.ENGLISH)
        mBinding.tvDays.setTypeface(FontManager.instance.loadTypeface(FontManager.KOLLEKTIF_BOLD_FONT), Typeface.BOLD)
        mBinding.tvWeekday.text = todayTime.toString("EEE")
        // With no note, both the divider and the note are hidden, so no empty separator is left.
        if (note.isNullOrEmpty()) {
            mBinding.divider.setGone()
            mBinding.tvNote.setGone()
        } else {
            mBinding.tvNote.text = note
        }
    }

    override fun captureBitmap(): Bitmap? {
        // The drawing cache is on only while createBitmap builds a bitmap from it, then it is
        // switched off again.
        mBinding.shareContainer.isDrawingCacheEnabled = true
        mBinding.shareContainer.buildDrawingCache()
        val bm = Bitmap.createBitmap(mBinding.shareContainer.drawingCache)
        mBinding.shareContainer.isDrawingCacheEnabled = false
        return bm
    }

    override fun onResume() {
        super.onResume()
        // The animation starts on each resume for as long as the flag is still set.
        if (showTip) {
            mBinding.ivPicture.startAnimation(breathingAnimation)
        }
    }

    private fun onChangePictureClick(v: View) {
        // The first tap clears the flag and stops the animation.
        if (showTip) {
            showTip = false
            mBinding.ivPicture.clearAnimation()
        }
        tempImageFile = File(requireContext().cacheDir, "${System.currentTimeMillis()}.jpg")
        MobclickAgent.onEvent(requireActivity(), "CHNAGE_SHARE_PICTURE")
        // The gallery opens only inside the callback given to the permission helper, with the crop
        // engine writing to tempImageFile.
        StoragePermissionHelper.requestStoragePermission({
            PictureSelector.create(this)
                .openSystemGallery(SelectMimeType.ofImage())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setCropEngine(PictureCropEngine(tempImageFile, 2000, 1250))
                .forSystemResult(object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(result: ArrayList<LocalMedia?>) {
                        for (media in result) {
                            // With single selection set above, each non-null entry's availablePath
                            // goes through loadImage.
                            if (media != null) loadImage(media.availablePath)
                        }
                    }
                    override fun onCancel() {}
                })
        })
    }

    private fun loadImage(path: String?) {
        // The request is only built here; it is run later inside the coroutine.
        val request = if (path.isNullOrEmpty()) {
            ImageLoader.with(this@ShareImageFragment)
                .asBitmap().load(R.drawable.default_picture)
        } else {
            ImageLoader.with(this@ShareImageFragment)
                .asBitmap().load(path)
        }
        lifecycleScope.launchWhenCreated {
            try {
                val bitmap = withContext(Dispatchers.IO) {
                    // get() blocks until the load ends, which is why it runs on the IO dispatcher.
                    return@withContext request.submit().get()
                }
                mBinding.ivPicture.setImageBitmap(bitmap)
                // Palette generation also runs on IO, and the views are set back on the main
                // thread.
                val palette = withContext(Dispatchers.IO) { Palette.from(bitmap).generate() }
                val defaultTextColor = resources.getColor(R.color.black_space_shuttle)
                // White is the fallback when the palette finds no dominant colour.
                val bg = palette.getDominantColor(Color.WHITE)
                // The dark muted colour is used for the day number, with black_space_shuttle as
                // its fallback.
                val textColor = palette.getDarkMutedColor(defaultTextColor)
                mBinding.shareContainer.setBackgroundColor(bg)
                // With no dominant swatch, the divider, note and label keep their layout colours.
                palette.dominantSwatch?.apply {
                    mBinding.divider.setBackgroundColor(titleTextColor)
                    mBinding.tvNote.setTextColor(titleTextColor)
                    mBinding.tvLabel.setTextColor(titleTextColor)
                }
                val spanUtils: SpanUtils = SpanUtils.with(mBinding.tvDays)
                // Example: days = -1234 gives the since text at size 18, then "1234" at size 40 in
                // textColor, then the day unit at size 18.
                if (days >= 0) {
                    spanUtils.append(getString(R.string.count_until_only))
                } else {
                    spanUtils.append(getString(R.string.count_since_only))
                }
                spanUtils.setFontSize(18, true)
                spanUtils.setForegroundColor(resources.getColor(R.color.share_date_bg_color))
                val absDays = days.absoluteInt()
                spanUtils.append(absDays.toString())
                // smaller font for longer numbers
                if (absDays >= 10000) {
                    spanUtils.setFontSize(35, true)
                } else if (absDays >= 1000) {
                    spanUtils.setFontSize(40, true)
                } else {
                    spanUtils.setFontSize(50, true)
                }
                spanUtils.setForegroundColor(textColor)
                spanUtils.append(getString(R.string.count_short_unit_day))
                spanUtils.setFontSize(18, true)
                spanUtils.setForegroundColor(resources.getColor(R.color.share_date_bg_color))
                mBinding.tvDays.text = spanUtils.create()
            } catch (e: Exception) {
                // Leaving the screen cancels the load: that ends here quietly, with no error shown.
                ensureActive()
                // Any other failure, such as a failed load, is logged and shows the
                // generate-image-fail toast.
                e.printStackTrace()
                showToast(getString(R.string.generate_image_fail))
            }
        }
    }
}
