package com.briverex.itime.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.briverex.itime.R
import com.briverex.itime.activity.PremiumActivity

/** The premium tip: a message and an upgrade button that opens the premium screen. */
class TipDialog @JvmOverloads constructor(context: Context, @StringRes message: Int = R.string.premium_tip) :
    AlertDialog(context) {
    private var parentDialog: Dialog? = null

    init {
        setMessage(context.getString(message))
        setButton(BUTTON_POSITIVE, context.getString(R.string.upgrade_premium)) { _, _ ->
            parentDialog?.dismiss()
            context.startActivity(Intent(context, PremiumActivity::class.java))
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
