/*
 * Saves and shares a screenshot of a subclass's content. saveImage runs inside a
 * storage-permission request: it writes the Bitmap from the subclass's captureBitmap into a
 * timestamp-named PNG in the share directory, then hands that File to a callback. The callback can
 * pass the file on to shareImage, which sends it to one platform through Umeng's ShareAction.
 * Subclasses supply only captureBitmap, so every share style uses the same save and share path.
 */
package com.briverex.itime.ui.fragment.share

import android.graphics.Bitmap
import android.widget.Toast
import com.blankj.utilcode.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.briverex.itime.R
import com.briverex.itime.ui.fragment.BaseFragment
import com.briverex.itime.util.FileSaver
import com.briverex.itime.util.StoragePermissionHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

abstract class BaseImageShareFragment : BaseFragment() {

    /**
     * 保存截图为图片文件
     */
    fun saveImage(action: (file: File) -> Unit) {
        // All file work runs inside the first callback given to StoragePermissionHelper.requestStoragePermission.
        // The second callback is EmptyAction, which does nothing.
        StoragePermissionHelper.requestStoragePermission({
            val shareDir = FileSaver.getShareDirectory(getString(R.string.app_name))
            if (shareDir == null) {
                Toast.makeText(
                    requireActivity(),
                    getString(R.string.file_created_failed),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val localFile = File(shareDir, System.currentTimeMillis().toString() + ".png")
                val fos = FileOutputStream(localFile)
                try {
                    // action runs only after compress returns and inside the try, so an
                    // IOException thrown by action is also caught and printed rather than
                    // propagated. The stream is closed in finally either way. For PNG the quality
                    // value of 100 has no effect, because the format is lossless.
                    captureBitmap()!!.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    action(localFile)
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    fos.close()
                }
            }
            // The analytics event is sent each time this callback runs, including when no share
            // directory could be made.
            MobclickAgent.onEvent(context, "SAVE_SHARE_IMAGE")
        }, EmptyAction, true)
    }


    /**
     * 截图
     */
    abstract fun captureBitmap(): Bitmap?

    /**
     * 分享到指定平台
     */
    fun shareImage(media: SHARE_MEDIA, file: File) {
        // 图片
        val image = UMImage(requireActivity(), file)
        ShareAction(requireActivity())
            .withMedia(image)
            .setPlatform(media)
            .withSubject(requireActivity().getString(R.string.app_name))
            .withText("")
            .setCallback(object : UMShareListener {
                override fun onStart(platform: SHARE_MEDIA?) {

                }

                override fun onResult(platform: SHARE_MEDIA?) {

                }

                override fun onCancel(platform: SHARE_MEDIA?) {

                }

                // Only errors get feedback, a printed stack trace and a short toast; start, result
                // and cancel do nothing.
                override fun onError(platform: SHARE_MEDIA?, e: Throwable?) {
                    e?.printStackTrace()
                    ToastUtils.showShort("分享出错")
                }

            })
            .share()
    }
}
