package com.briverex.itime.ui.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.briverex.itime.R

object DialogFactory {
    /** A short guide to the moments tab, offered when the intro card is closed. */
    fun showIntroDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle(R.string.intro_title)
            .setMessage(R.string.intro_text)
            .setPositiveButton(R.string.got_it, null)
            .show()
    }
}
