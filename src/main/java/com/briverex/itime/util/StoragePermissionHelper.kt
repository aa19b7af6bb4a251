/*
 * Requests image access in a way that depends on the Android version. Below Android 13 it asks for
 * the STORAGE group, and from Android 13 on it asks for READ_MEDIA_IMAGES. Both paths show the
 * same explanatory dialog through showRationaleDialog, whose buttons tell the library whether to
 * continue. A listener object then routes the outcome to the caller's onGranted or onDenied
 * lambdas.
 */
package com.briverex.itime.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.PermissionUtils
import com.briverex.itime.R

/**
 * 存储权限申请工具封装：兼容 Android 13 的媒体权限与旧系统存储权限
 */
object StoragePermissionHelper {

    /**
     * showToast only affects the Android 13 path, since StoragePermissionListener has no toast.
     */
    fun requestStoragePermission(onGranted: () -> Unit, onDenied: () -> Unit = {}, showToast: Boolean = true) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.permission("STORAGE")
                .rationale { activity, shouldRequest -> showStorageRationale(activity, emptyList(), shouldRequest) }
                .callback(StoragePermissionListener(onGranted, onDenied))
                .request()
        } else {
            PermissionUtils.permission(Manifest.permission.READ_MEDIA_IMAGES)
                .rationale { activity, shouldRequest -> showMediaRationale(activity, emptyList(), shouldRequest) }
                .callback(MediaPermissionListener(onGranted, showToast, onDenied))
                .request()
        }
    }

    private fun showStorageRationale(
        context: UtilsTransActivity,
        denied: List<String>,
        shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest
    ) {
        showRationaleDialog("存储权限申请", "我们需要访问您的存储空间以修改或保存您的图片（例如用户头像、生日和事项图片）", context, denied, shouldRequest)
    }

    private fun showMediaRationale(
        context: UtilsTransActivity,
        denied: List<String>,
        shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest
    ) {
        showRationaleDialog("存储权限申请", "我们需要访问您的存储空间以修改或保存您的图片（例如用户头像、生日和事项图片）", context, denied, shouldRequest)
    }

    /**
     * Passes the library's simple callback straight to the two caller lambdas, with no extra
     * handling.
     */
    class StoragePermissionListener(
        private val grantedAction: () -> Unit,
        private val deniedAction: () -> Unit
    ) : PermissionUtils.SimpleCallback {
        @SuppressLint("MissingPermission")
        override fun onGranted() {
            grantedAction()
        }

        override fun onDenied() {
            deniedAction()
        }
    }

    class MediaPermissionListener(
        private val grantedAction: () -> Unit,
        private val showToast: Boolean,
        private val deniedAction: () -> Unit
    ) : PermissionUtils.SimpleCallback {
        @SuppressLint("MissingPermission")
        override fun onGranted() {
            grantedAction()
        }

        override fun onDenied() {
            // When the toast is enabled, it is shown before deniedAction runs.
            if (showToast) {
                ToastUtils.showShort(R.string.open_storage_permission)
            }
            deniedAction()
        }
    }

    private fun onRationaleConfirmed(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest, dialog: DialogInterface, which: Int) {
        // again(true) lets the library go on to the system permission prompt.
        shouldRequest.again(true)
    }

    private fun onRationaleCancelled(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest, dialog: DialogInterface, which: Int) {
        // again(false) ends the request without showing the system prompt.
        shouldRequest.again(false)
    }

    fun showRationaleDialog(
        title: String,
        rationale: String,
        context: Context,
        denied: List<String>,
        shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest
    ) {
        // When ShareHelper.isHuawei() is true, no dialog is shown and the request continues
        // directly, as if the user had confirmed.
        if (!ShareHelper.isHuawei()) {
            // Each button answers shouldRequest once: the positive button continues the request
            // and the negative one stops it.
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rationale)
                .setPositiveButton("知道了") { dialog, which ->
                    onRationaleConfirmed(shouldRequest, dialog, which)
                }
                .setNegativeButton("取消") { dialog, which ->
                    onRationaleCancelled(shouldRequest, dialog, which)
                }
                .show()
        } else {
            shouldRequest.again(true)
        }
    }
}
