/*
 * Each call builds a new LoadingDialog bound to whichever activity is currently on top.
 */
package com.briverex.itime.ui.account

import com.blankj.utilcode.util.ActivityUtils
import com.briverex.itime.ui.dialog.LoadingDialog

object LoadingDialogFactory : () -> LoadingDialog {
    override fun invoke(): LoadingDialog {
        return LoadingDialog(ActivityUtils.getTopActivity())
    }
}
