package com.briverex.itime.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import com.blankj.utilcode.util.ActivityUtils

/** A spinner over the screen while something loads; back or a tap outside does not close it. */
class LoadingDialog(context: Context = ActivityUtils.getTopActivity()) : Dialog(context) {

    init {
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
