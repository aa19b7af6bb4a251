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
