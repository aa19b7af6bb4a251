package com.briverex.itime

import androidx.work.impl.WorkManagerImpl
import com.briverex.itime.api.TestBackend
import org.koin.core.context.stopKoin

/**
 * Robolectric creates this instead of MyApplication and keeps statics between tests: Koin and WorkManager
 * start anew, and the server setting points at the backend stand-in before the app builds its API.
 */
class TestMyApplication : MyApplication() {
    override fun onCreate() {
        // Robolectric leaves the process name unset once the manifest has meta-data (Google's version); a device sets
        // it, and WorkManager runs work only in the default process.
        applicationInfo.processName = packageName
        TestBackend.server
        stopKoin()
        resetWorkManager()
        super.onCreate()
    }

    companion object {
        fun resetWorkManager() {
            WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
            WorkManagerImpl.setDelegate(null)
        }
    }
}
