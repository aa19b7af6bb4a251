package com.briverex.itime.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.briverex.itime.R

/** The premium tip: a message and an upgrade button that opens the premium screen. */
class TipDialog @JvmOverloads constructor(context: Context, @StringRes message: Int = R.string.premium_tip) :
    AlertDialog(context) {
    private var parentDialog: Dialog? = null

    init {
        setMessage(context.getString(message))
        setButton(BUTTON_POSITIVE, context.getString(R.string.upgrade_premium)) { _, _ ->
            parentDialog?.dismiss()
            // PremiumActivity (issue 20) does not compile yet, so it is named by its class.
            context.startActivity(Intent().setClassName(context, "com.briverex.itime.activity.PremiumActivity"))
        }
        setButton(BUTTON_NEGATIVE, context.getString(R.string.not_now)) { _, _ -> }
    }

    /** The dialog the tip was opened from; it is closed when the user goes to upgrade. */
    fun setParentDialog(dialog: Dialog?): TipDialog = apply { parentDialog = dialog }

    fun setDismissDialog(dialog: Dialog?): TipDialog = setParentDialog(dialog)

    fun setActionButton(text: String, onClick: () -> Unit): TipDialog = apply {
        setButton(BUTTON_NEUTRAL, text) { _, _ -> onClick() }
    }

    fun display() = show()
}
