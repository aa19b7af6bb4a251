/*
 * Shows a picture grid whose first cell is an add button, followed by pictures saved in a private
 * directory, and then whatever loadMedia supplies for pictures. The add cell runs the storage
 * permission helper and opens the system gallery with a crop engine that is given a timestamped
 * file in that directory. After a pick, the directory is rescanned and the newest file is returned
 * through finishWithMedia. localMedia tracks which adapter items came from the directory, so each
 * rescan can replace them.
 */
package com.briverex.itime.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred

import com.blankj.utilcode.util.FileUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.briverex.itime.R
import com.briverex.itime.api.result.Media
import com.briverex.itime.api.result.enums.MediaRatio
import com.briverex.itime.api.result.enums.MediaType
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.PictureCropEngine
import com.briverex.itime.util.StoragePermissionHelper
import account.AccountManager

import java.io.File
import java.util.ArrayList

/**
 * MediaPictureFragment 主要用于展示图片列表
 *
 */
@StabilityInferred(parameters = 0)
open class MediaPictureFragment : BaseMediaFragment() {

    companion object {
        val KEY_WIDTH = "width"
        val KEY_HEIGHT = "height"

        /**
         * Width and height are stored in the arguments and later passed to the crop engine. A
         * fragment created without them reads 0 for both, because Bundle.getInt defaults to 0.
         */
        fun newInstance(width: Int, height: Int): MediaPictureFragment {
            return MediaPictureFragment().apply {
                arguments = Bundle().also {
                    it.putInt(KEY_WIDTH, width)
                    it.putInt(KEY_HEIGHT, height)
                }
            }
        }
    }

    private var outputFile = File("")
    private val localMedia = mutableListOf<Media>()

    /**
     * Lazy, so the activity is only looked up on first use, after the fragment is attached. getDir
     * creates the directory if it is missing.
     */
    private val picturesDir by lazy { createPicturesDir() }

    override fun getMediaRatio(): MediaRatio {
        return MediaRatio.RATIO_9_16
    }

    open fun createPicturesDir(): File = requireActivity().getDir("pictures", Context.MODE_PRIVATE)

    /**
     * Removes the previous scan's items from the adapter before relisting, so repeated calls do
     * not duplicate entries.
     */
    private fun loadLocalMedia() {
        for (media in localMedia) {
            adapter.remove(media)
        }
        localMedia.clear()

        val files = FileUtils.listFilesInDir(picturesDir)

        if (files.size > 1) {
            // Files are sorted oldest first and each one is inserted at index 1, so the newest
            // ends up right after the add cell. For example, times 10 and 20 give [add, 20, 10].
            files.sortWith { o1, o2 ->
                o1.lastModified().compareTo(o2.lastModified())
            }
        }
        for (file in files) {
            val media = Media()
            media.url = file.path
            media.type = MediaType.PICTURE
            media.local = true

            localMedia.add(media)
            adapter.addData(1, media)
        }
    }

    /**
     * 打开系统图库获取图片资源
     */
    open fun openGallery() {
        val requireW = requireArguments().getInt(KEY_WIDTH)
        val requireH = requireArguments().getInt(KEY_HEIGHT)
        // Named by the current time in milliseconds, so each pick gets a fresh file name in the
        // pictures directory.
        outputFile = File(picturesDir, "${System.currentTimeMillis()}.jpg")
        StoragePermissionHelper.requestStoragePermission({
            PictureSelector
                .create(this)
                .openSystemGallery(SelectMimeType.ofImage())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setCropEngine(
                    PictureCropEngine(
                        outputFile,
                        requireW,
                        requireH,
                    )
                )
                .forSystemResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>) {
                        for (picked in result) {
                            picked ?: continue
                            AnalyticsTracker.recordMediaPicked(
                                requireContext(),
                                MediaType.PICTURE,
                                AccountManager.currentUser?.id
                            )
                            // Rescans the directory, so index 1 then holds the most recently
                            // modified file, which is taken as the picked picture.
                            loadLocalMedia()
                            val media = adapter.data[1]
                            finishWithMedia(media.url, media)
                        }
                    }

                    override fun onCancel() {
                    }

                })
        })

    }

    open fun previewMedia(media: Media) {
        finishWithMedia(media.url, media)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mediaPlus = Media()
        adapter.addData(mediaPlus)
        loadLocalMedia()
        loadMedia(MediaType.PICTURE)

        // Position 0 is the add cell inserted in onViewCreated, so it opens the gallery instead of
        // acting as a media item.
        adapter.setOnItemChildClickListener { _, view, position ->
            if (position == 0) {
                //add
                openGallery()
                return@setOnItemChildClickListener
            }
            val item = adapter.getItem(position)
            when (view.id) {
                R.id.img_cover -> previewMedia(item)
                R.id.img_close -> {
                    // Keeps localMedia in step with the adapter before deleting the file at the
                    // item's url.
                    localMedia.remove(item)
                    adapter.removeAt(position)
                    File(item.url).delete()
                }
            }
        }
    }
}
