/*
 * Picks a widget background image, with the target width and height passed as arguments. Local
 * media are returned at once through finishWithMedia. Remote media are downloaded into the cache
 * directory, reusing a file that is already there, then opened in UCrop at the widget's aspect
 * ratio and maximum size, writing to a new PNG in the widgets directory. When the crop succeeds,
 * onActivityResult puts the cropped file's path in the "url" extra, sets RESULT_OK and finishes
 * the hosting activity.
 */
package com.briverex.itime.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.net.toFile
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import com.briverex.itime.R
import com.briverex.itime.api.result.Media
import com.briverex.itime.api.result.enums.MediaRatio
import com.briverex.itime.ui.adapter.MediaAdapter
import com.briverex.itime.util.FileSaver
import com.briverex.itime.util.ImageLoader
import com.yalantis.ucrop.UCrop
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WidgetPictureBackgroundFragment : MediaPictureFragment() {

    companion object {
        val WIDTH_KEY = "width"
        val HEIGHT_KEY = "height"

        fun newInstance(width: Int, height: Int): WidgetPictureBackgroundFragment {
            return WidgetPictureBackgroundFragment().apply {
                val args = Bundle()
                args.putInt(WIDTH_KEY, width)
                args.putInt(HEIGHT_KEY, height)
                arguments = args
            }
        }
    }

    private var cropFile: File? = null

    private suspend fun downloadImage(url: String): File? {
        // The name is the text after the last '/', so "a/b.jpg" gives "b.jpg"; a URL with no slash
        // is used whole.
        val fileName = url.substring(url.lastIndexOf('/') + 1)
        val cacheDirectory = requireContext().cacheDir
        val tmpFile = File(cacheDirectory, fileName)
        // Cache hit: an earlier download with the same name is reused without any network request.
        if (tmpFile.exists()) {
            return tmpFile
        }
        return withContext(Dispatchers.IO) {
            try {
                // get() blocks until the bitmap is ready or the load fails, which is why this runs
                // on the IO dispatcher.
                val image = ImageLoader.with(requireActivity())
                    .asBitmap()
                    .load(url)
                    .submit()
                    .get()
                FileSaver.saveBitmap(image!!, cacheDirectory, fileName)
            } catch (e: Exception) {
                e.printStackTrace()
                // Toasts need the main thread, so the failure message switches back before
                // returning null.
                withContext(Dispatchers.Main) {
                    ToastUtils.showShort(getString(R.string.image_download_failed))
                }
                // Null tells previewMedia to skip cropping after the loading dialog is closed.
                null
            }
        }
    }


    /**
     * Widget backgrounds use an 8:5 width-to-height ratio for the media list.
     */
    override fun getMediaRatio(): MediaRatio = MediaRatio.RATIO_8_5

    override fun createPicturesDir(): File {
        // getDir gives a private app directory; the widgets subfolder is created on first use.
        val documentDir = requireActivity().getDir("pictures", Context.MODE_PRIVATE)
        val result = File(documentDir, "widgets")
        if (!result.exists()) {
            result.mkdirs()
        }
        return result
    }

    private fun getWidgetsDir(): File {
        val documentDir = requireContext().getDir("pictures", Context.MODE_PRIVATE)
        val result = File(documentDir, "widgets")
        if (!result.exists()) {
            result.mkdirs()
        }
        return result
    }

    override fun createAdapter(): MediaAdapter {
        // Integer steps: a 1080-pixel screen gives 1080 / 3 = 360, then 360 * 5 = 1800, then 1800
        // / 8 = 225.
        val width = ScreenUtils.getScreenWidth() / 3 * 5 / 8
        return MediaAdapter(width)
    }

    override fun previewMedia(media: Media) {
        if (media.isLocal) {
            finishWithMedia(media.url, media)
        } else {
            showLoading()
            // A timestamped name gives each crop its own file, so earlier results are not
            // overwritten.
            cropFile = File(getWidgetsDir(), System.currentTimeMillis().toString() + ".png")
            // The download and crop start only while the fragment is resumed and pause if it
            // leaves that state.
            lifecycleScope.launchWhenResumed {
                val file = downloadImage(media.url)
                dismissLoading()
                if (file != null) {
                    val fileUri = Uri.fromFile(file)
                    // Missing size arguments read as 0.
                    val width: Int = requireArguments().getInt(WIDTH_KEY)
                    val height: Int = requireArguments().getInt(HEIGHT_KEY)

                    // The crop box keeps the widget's width:height ratio, and the output is capped
                    // at those pixel sizes.
                    UCrop.of(fileUri, Uri.fromFile(cropFile!!))
                        .withAspectRatio(width.toFloat(), height.toFloat())
                        .withMaxResultSize(width, height)
                        .getIntent(requireContext()).let { this@WidgetPictureBackgroundFragment.startActivityForResult(it, UCrop.REQUEST_CROP) }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed crop returns early and leaves the activity open.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            UCrop.REQUEST_CROP -> {
                val resultUri = UCrop.getOutput(data!!)!!
                val result = Intent()
                result.putExtra("url", resultUri.toFile().path)
                requireActivity().setResult(Activity.RESULT_OK, result)
                requireActivity().finish()
            }
        }
    }
}
