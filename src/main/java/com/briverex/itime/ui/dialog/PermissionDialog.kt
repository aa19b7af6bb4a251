package com.briverex.itime.ui.dialog

import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.PermissionUtils
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity

/** Asks the user to grant the app's permissions in the system's app settings. */
class PermissionDialog(activity: BaseActivity) {
    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle(R.string.permission_dialog_title)
        .setMessage(R.string.permission_dialog_message)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.go_to_settings) { _, _ -> PermissionUtils.launchAppDetailsSettings() }
        .create()

    fun show() = dialog.show()
}
