/*
 * Blocks an IO-dispatcher thread for the given milliseconds, so the caller's thread stays free.
 */
package com.briverex.itime.util

import android.os.SystemClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun asyncSleep(time: Long) = withContext(Dispatchers.IO) {
    SystemClock.sleep(time)
}
