/*
 * Runtime permission helpers for an Activity, where requestPermission asks the system only when
 * hasPermission reports that the permission is not granted.
 */
package com.briverex.itime.util.ext

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

fun Activity.hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(
        this,
        permission
    ) == PackageManager.PERMISSION_GRANTED
}

fun Activity.requestPermission(
    permission: String,
    requestCode: Int = 1
) {
    // The user's answer comes back through the activity's onRequestPermissionsResult with this
    // requestCode, which defaults to 1.
    if (!hasPermission(permission)) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(permission),
            requestCode
        )
    }
}
