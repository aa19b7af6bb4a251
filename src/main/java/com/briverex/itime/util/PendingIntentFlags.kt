package com.briverex.itime.util

import android.app.PendingIntent

object PendingIntentFlags {

    /** Immutable (required from API 31) and updating an existing intent's extras. */
    fun flags(): Int = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
}
