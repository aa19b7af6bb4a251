/*
 * Shows one image from a URL passed in the intent and can save it as a JPEG in the public Pictures
 * folder, under "itime". start puts the url and name into the extras. onCreate reads them, loads
 * the image and wires the save and back buttons. Saving first asks for storage permission. Then,
 * on lifecycleScope, it shows a loading indicator, fetches the bitmap with Glide on the IO
 * dispatcher, writes it with saveBitmapToFile, shows a toast with the result and hides the
 * indicator. A saved file is then sent to the media scanner.
 */
package com.briverex.itime.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.briverex.itime.R
import com.briverex.itime.databinding.ActivityPhotoViewerBinding
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.StoragePermissionHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

class PhotoViewerActivity : BaseActivity() {
    private lateinit var binding: ActivityPhotoViewerBinding

    private fun scanMediaFile(path: String?) {
        // A null path means nothing was written, so no scan is requested.
        if (null != path) {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val contentUri = Uri.fromFile(File(path))
            intent.data = contentUri
            sendBroadcast(intent)
        }
    }

    private fun onSaveClick(url: String, name: String, view: View) {
        StoragePermissionHelper.requestStoragePermission({
            lifecycleScope.launch {
                showLoading()
                try {
                    // Loading, tracking and saving all happen inside this block. Its result is the
                    // saved path, or null when the folder could not be created or the file written.
                    val savedPath = withContext(Dispatchers.IO) {
                        // This runs before the fetch, so it happens whether or not the image later
                        // loads.
                        AnalyticsTracker.trackImageSave(this@PhotoViewerActivity, url)
                        // get() blocks the IO thread until Glide returns the bitmap. A failed load
                        // throws and is handled by the catch below.
                        val bitmap = Glide.with(this@PhotoViewerActivity)
                            .asBitmap()
                            .load(url)
                            .placeholder(android.R.drawable.progress_indeterminate_horizontal)
                            .error(android.R.drawable.stat_notify_error)
                            .submit()
                            .get()
                        saveBitmapToFile(name, bitmap)
                    }
                    if (savedPath == null) ToastUtils.showShort(getString(R.string.file_created_failed))
                    else ToastUtils.showLong(getString(R.string.saved_in, savedPath))
                }catch (ex:Exception){
                    // Any exception from tracking, loading or writing shows this load-failed
                    // message.
                    ToastUtils.showShort(getString(R.string.error_load_failed))
                }
                // This is reached after a success and after a caught failure, so the indicator is
                // hidden in both cases.
                dismissLoading()
            }
        }, {
        })
    }

    private fun onBackClick(view: View) {
        this.finish()
    }

    private fun saveBitmapToFile(name: String, bitmap: Bitmap): String? {
        // For example, the name "sunset" gives Pictures/itime/sunset.jpg. An empty name gives
        // ".jpg". A file with the same name is replaced, because FileOutputStream overwrites it.
        val fileName = "$name.jpg"
        val dirs = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ).toString() +
                    "/itime"
        )
        var filePath: String? = null
        // Returns null unless the folder already exists or is created now and the picture is written.
        if (dirs.exists() || dirs.mkdirs()) {
            val file = File(dirs, fileName)
            // The path is set before writing and cleared again if the picture is not written.
            filePath = file.absolutePath
            try {
                val fos = FileOutputStream(file)
                // JPEG quality is 100. If compress reports failure, the method returns null.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) filePath = null
                fos.close()
            } catch (e: Exception) {
                e.printStackTrace()
                filePath = null
            }
            scanMediaFile(filePath)
        }
        return filePath
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding =
            DataBindingUtil.setContentView(this, R.layout.activity_photo_viewer)

        // If the extras are missing, url and name are both empty strings.
        val url = intent.extras?.getString(URL_KEY)?: ""
        val name = intent.extras?.getString(NAME_KEY)?: ""

        ImageLoader.with(this@PhotoViewerActivity)
            .load(url)
            .into(binding.imgPhoto)
        binding.btnSave.setOnClickListener { onSaveClick(url, name, it) }
        binding.btnBack.setOnClickListener { onBackClick(it) }
    }

    companion object{
        /**
         * start writes the extras under these keys and onCreate reads them back with the same
         * keys.
         */
        val URL_KEY = "url"
        val NAME_KEY = "name"
        /**
         * 启动PhotoViewerActivity
         * @param url : 图片链接
         * @param name: 保存时的名称, 应尽量提供
         */
        fun start(context: Context, url: String, name: String) {
            context.startActivity(Intent(context, PhotoViewerActivity::class.java).apply {
                putExtra(URL_KEY, url)
                putExtra(NAME_KEY, name)
            })
        }
    }
}
