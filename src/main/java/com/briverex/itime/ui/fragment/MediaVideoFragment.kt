/*
 * Lists 9:16 video backgrounds: a custom tile at position 0 that picks a device video, imported
 * local videos placed right after it, and remote videos loaded through loadMedia. A picked video
 * is copied into a private videos directory with a PNG cover beside it, and then the local items
 * are rebuilt. Tapping a remote item uses its copy in app_videos if one exists, or else downloads
 * it after the ad or premium checks. Download progress goes into each item's downloadProgress,
 * where -1 means idle. currentMedia keeps the pending item so its url survives recreation.
 */
package com.briverex.itime.ui.fragment

import account.AccountManager
import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.umeng.analytics.MobclickAgent
import com.briverex.itime.R
import com.briverex.itime.api.result.Media
import com.briverex.itime.api.result.enums.MediaRatio
import com.briverex.itime.api.result.enums.MediaType
import com.briverex.itime.api.utils.ProgressResponseBody
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.StoragePermissionHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

class MediaVideoFragment : BaseMediaFragment() {

    /**
     * 100 MiB, i.e. 104,857,600 bytes; onVideoPicked rejects files of this size or larger.
     */
    private val maxVideoSize = 1024 * 1024 * 100

    /**
     * Set before an ad unlock begins and cleared only after a successful download;
     * onSaveInstanceState writes its url so onViewStateRestored can start the download again.
     */
    private var currentMedia: Media? = null

    /**
     * Holds exactly the local items now in the adapter, so loadLocalVideos can remove them before
     * it rebuilds.
     */
    private val localMedia = mutableListOf<Media>()

    /**
     * Imported videos are stored here as <name>.mp4. getDir creates the directory on first access,
     * and requireActivity means that access must happen while the fragment is attached.
     */
    private val videosDir by lazy {
        requireActivity().getDir("videos", Context.MODE_PRIVATE)
    }

    /**
     * Each cover shares its video's base name with a .png extension; loading and deleting both
     * rely on this pairing.
     */
    private val coversDir by lazy {
        requireActivity().getDir("covers", Context.MODE_PRIVATE)
    }

    /**
     * Downloaded remote videos are named by media.fileName, and an existing file here counts as
     * already downloaded.
     */
    private val appVideosDir by lazy {
        requireActivity().getDir("app_videos", Context.MODE_PRIVATE)
    }

    override fun getMediaRatio(): MediaRatio {
        return MediaRatio.RATIO_9_16
    }

    //选择视频
    private val pickMedia =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Registered as a field initializer because registerForActivityResult must be called
            // before the fragment reaches the created state.
            onVideoPicked(it)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The custom tile is always item 0 and needs premium for non-premium users, so tapping it
        // opens the premium dialog.
        val custom = Media().apply {
            premiumRequired = !AccountManager.isPremium()
        }
        adapter.addData(custom)

        loadMedia(MediaType.VIDEO)
        // Runs after loadMedia and inserts at index 1, so local videos sit between the custom tile
        // and the remote items.
        loadLocalVideos()

        adapter.setOnItemChildClickListener { _, view, pos ->
            val media = adapter.getItem(pos)
            // The premium gate comes first for every item, the custom tile included.
            if (media.premiumRequired && !AccountManager.isPremium()) {
                premiumDialog.show()
            } else {
                // 自定义视频
                if (pos == 0) {
                    if (PermissionUtils.isGranted("STORAGE")) {
                        pickMedia.launch(ShareHelper.createVideoPickerIntent())
                    } else {
                        // The picker opens only if the request is granted; a refusal does nothing.
                        StoragePermissionHelper.requestStoragePermission({
                            pickMedia.launch(ShareHelper.createVideoPickerIntent())
                        }, {}, true)
                    }
                } else {
                    // 点击关闭按钮，删除本地视频
                    when (view.id) {
                        R.id.img_close -> {
                            // The item is dropped from both lists to keep localMedia in step with
                            // the adapter, then the video is deleted, and then its cover is found
                            // by the shared base name.
                            localMedia.remove(media)
                            adapter.removeAt(pos)

                            val file = File(media.url)
                            file.delete()

                            File(coversDir, file.nameWithoutExtension + ".png").delete()
                        }

                        R.id.img_cover -> {
                            if (media.isLocal) {
                                finishWithMedia(media.url, media)
                            } else {
                                // Checks run in this order: an existing download wins, then the ad
                                // unlock for non-premium users when ShareHelper is not blocked,
                                // then the premium dialog, and otherwise a plain download.
                                val file = File(appVideosDir, media.fileName)
                                if (file.exists()) {
                                    finishWithMedia(file.path, media)
                                } else {
                                    if (!AccountManager.isPremium() && media.adRequired && !ShareHelper.isBlocked()) {
                                        currentMedia = media
                                        ensureMediaUnlocked(media.fileName) {
                                            downloadVideo(media)
                                        }
                                    } else if (!AccountManager.isPremium() && media.premiumRequired) {
                                        premiumDialog.show()
                                    } else {
                                        downloadVideo(media)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun loadLocalVideos() {
        // Each file is inserted at index 1, so later files land before earlier ones. For example,
        // files a then b give [custom, b, a, remote…].
        localMedia.forEach { adapter.remove(it) }
        localMedia.clear()

        FileUtils.listFilesInDir(videosDir).forEach {
            val fileName = it.nameWithoutExtension
            val media = Media().apply {
                url = it.path
                premiumRequired = false
                type = MediaType.VIDEO
                coverUrl = File(coversDir, "$fileName.png").path
                isLocal = true
            }
            localMedia.add(media)
            adapter.addData(1, media)
        }
    }

    private fun onVideoPicked(result: ActivityResult) {
        var uri: Uri? = null
        if (result.data != null) {
            uri = result.data?.data
        }
        // A missing intent or Uri returns without any message.
        val videoFile = UriUtils.uri2File(uri ?: return)

        // For example, a 150 MB file is refused with a toast, while a 50 MB file is imported.
        if (videoFile.length() >= maxVideoSize) {
            ToastUtils.showLong(getString(R.string.video_size_limited))
            return
        }
        AnalyticsTracker.trackCustomMedia(requireContext(), MediaType.VIDEO, AccountManager.currentUser)

        showLoading()
        // The copy and the thumbnail run on IO. The list rebuild and the loading dismissal come
        // after, back on the main thread.
        lifecycleScope.launchWhenCreated {
            withContext(Dispatchers.IO) {
                importVideo(videoFile)
            }
            loadLocalVideos()
            dismissLoading()
        }
    }

    private fun importVideo(file: File) {
        val fileName = file.nameWithoutExtension
        // The destination always takes an .mp4 extension whatever the source extension was, and it
        // replaces any earlier import with the same base name.
        val destFile = File(videosDir, "$fileName.mp4")
        if (destFile.exists()) {
            destFile.delete()
        }
        FileUtils.copy(file, destFile)

        val imageFile = File(coversDir, "$fileName.png")
        try {
            val fileOutputStream = FileOutputStream(imageFile)
            val thumbBmp =
                ThumbnailUtils.createVideoThumbnail(
                    destFile.path,
                    MediaStore.Images.Thumbnails.FULL_SCREEN_KIND
                )
            // The quality argument is ignored for PNG, which is lossless.
            thumbBmp?.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // Rebuilds a minimal Media from the saved url and restarts its download. Because this
            // object is not in the adapter, indexOf gives -1 and no progress is shown.
            val mediaUrl = savedInstanceState.getString("url")
            if (mediaUrl != null && mediaUrl.isNotEmpty()) {
                val media = Media().apply {
                    url = mediaUrl
                    this.type = MediaType.VIDEO
                    this.ratio = MediaRatio.RATIO_9_16
                }
                downloadVideo(media)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentMedia?.run {
            // Both keys store the url; only "url" is read back on restore.
            outState.putString("url", url)
            outState.putString("position", url)
        }
    }

    private fun downloadVideo(media: Media) {
        // Only one download may run at a time. Any item whose progress is not -1 aborts with a
        // toast, and because run is inline the return leaves downloadVideo.
        for (item in adapter.data) {
            item.run {
                if (downloadProgress != -1) {
                    ToastUtils.showLong(getString(R.string.wait_another_download))
                    return
                }
            }
        }

        ToastUtils.showLong(getString(R.string.video_downloading))
        // The index is captured once, and every progress update and the final reset target it.
        val pos = adapter.data.indexOf(media)
        if (pos != -1) {
            adapter.getItem(pos).downloadProgress = 0
            adapter.notifyItemChanged(pos)
        }

        lifecycleScope.launch(Dispatchers.IO) {
            val request =
                Request.Builder()
                    .url(media.url)
                    .build()

            try {
                // The network interceptor wraps the body in ProgressResponseBody. Each progress
                // callback is posted to lifecycleScope, whose default dispatcher is Main, before
                // it touches the adapter.
                val client = OkHttpClient.Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .addNetworkInterceptor { chain ->
                        val originalResponse = chain.proceed(chain.request())
                        val responseBody = originalResponse.body;
                        if (responseBody != null) {
                            originalResponse.newBuilder().body(
                                ProgressResponseBody(
                                    responseBody
                                ) {
                                    lifecycleScope.launch {
                                        if (pos != -1) {
                                            adapter.getItem(pos).downloadProgress = it
                                            adapter.notifyItemChanged(pos)
                                        }
                                    }
                                }).build()
                        } else {
                            originalResponse
                        }
                    }.build()

                val response = client.newCall(request).execute()
                // A non-2xx response is closed and turned into an IOException so the catch path
                // handles it.
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("HTTP ${response.code}")
                }
                val sink = File(appVideosDir, media.fileName).sink().buffer()

                // writeAll pulls the whole body through the progress-reporting source, so
                // callbacks fire as bytes are written.
                sink.writeAll(response.body!!.source())
                sink.close()
                withContext(Dispatchers.Main) {
                    currentMedia = null
                    ToastUtils.showShort(getString(R.string.download_completed))
                }
            } catch (e: Exception) {
                // A download that broke off leaves no partial file to be taken for a finished one.
                File(appVideosDir, media.fileName).delete()
                // Reports the exception to analytics before telling the user.
                MobclickAgent.reportError(requireContext(), e)
                ToastUtils.showShort("出现异常：${e.message}")
            } finally {
                withContext(Dispatchers.Main) {
                    // Runs after both success and failure, setting progress back to -1, which lets
                    // another download start.
                    if (pos != -1) {
                        adapter.getItem(pos).downloadProgress = -1
                        adapter.notifyItemChanged(pos)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Attaches an empty arguments bundle; the fragment reads no arguments itself.
         */
        fun newInstance(): MediaVideoFragment {
            val fragment = MediaVideoFragment()
            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }
}
