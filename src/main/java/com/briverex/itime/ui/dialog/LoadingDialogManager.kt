package com.briverex.itime.ui.dialog

import com.blankj.utilcode.util.ActivityUtils

/** One loading dialog at a time, shown over the top activity. */
object LoadingDialogManager {

    private var dialog: LoadingDialog? = null

    fun showLoading() {
        val activity = ActivityUtils.getTopActivity() ?: return
        if (dialog?.isShowing == true) return
        dialog = LoadingDialog(activity).also { it.show() }
    }

    fun dismissLoading() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
