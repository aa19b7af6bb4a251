/*
 * Builds and shows an alert about an AppVersion. The update button hands its url to any app that
 * can view it, while cancel just closes.
 */
package com.briverex.itime.ui.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.briverex.itime.R
import com.briverex.itime.api.result.AppVersion

/** Tells of a newer app version; "update" opens its download page. */
object AppVersionDialog {
    fun show(context: Context, version: AppVersion): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.new_version_found, version.versionName ?: version.versionCode))
            .setMessage(version.content)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.upgrade_now) { _, _ ->
                try {
                    // When no app can open the URI the exception is swallowed, and the dialog
                    // simply closes.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(version.url)))
                } catch (_: ActivityNotFoundException) {
                }
            }
            .show()
}
