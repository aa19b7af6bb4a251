/*
 * Uploads the user's avatar after the image picker returns and stores the resulting URL on the
 * profile's current user. onResult shows a syncing toast, then sends the avatar file to OssApi
 * under "avatar". On success the URL is written into activity.currentUser, the user is passed to
 * userModel.updateUser, and loading is dismissed. On failure the error is logged, its message is
 * shown as a toast, and loading is dismissed.
 */
package com.briverex.itime.ui.account

import android.widget.Toast
import com.blankj.utilcode.util.LogUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.briverex.itime.R
import com.briverex.itime.api.Api
import com.briverex.itime.api.OssApi
import com.briverex.itime.api.oss.OssFile
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.util.FileSaver

class AvatarPickCallback(private val activity: ProfileActivity) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>) {
        // Each non-null selection starts its own upload, but the picked item is never read,
        // because the file always comes from FileSaver.getAvatarFile.
        result.filterNotNull().forEach { _ ->
            activity.runOnUiThread { showSyncingToast(activity) }
            val ossFile = OssFile().apply { file = FileSaver.getAvatarFile(activity) }
            OssApi.getInstance().uploadOssFile(activity, ossFile, "avatar", object : Api.ResultCallback<OssFile> {
                override fun onSuccess(ossFile: OssFile) {
                    LogUtils.d(ossFile.url)
                    val currentUser = activity.currentUser
                    // The URL is written only when a user is loaded.
                    if (currentUser != null) {
                        currentUser.avatar = ossFile.url
                    }
                    activity.userModel.updateUser(currentUser)

                    activity.runOnUiThread { hideLoadingOnUi(activity) }
                }

                override fun onFailure(error: ResultError) {
                    activity.runOnUiThread { reportUploadError(error, activity) }
                }
            })
        }
    }

    /**
     * Cancelling the picker leaves the profile unchanged.
     */
    override fun onCancel() {

    }

    private fun showSyncingToast(activity: ProfileActivity) {
        Toast.makeText(activity.applicationContext, R.string.syncing, Toast.LENGTH_SHORT).show()
    }

    private fun hideLoadingOnUi(activity: ProfileActivity) {
        activity.dismissLoading()
    }

    private fun reportUploadError(error: ResultError, activity: ProfileActivity) {
        LogUtils.e(error.exception)
        LogUtils.d(error.exception)
        activity.showToast(error.message)
        activity.dismissLoading()
    }
}
