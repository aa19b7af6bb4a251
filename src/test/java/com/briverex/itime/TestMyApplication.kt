package com.briverex.itime

import androidx.preference.PreferenceManager
import androidx.work.impl.WorkManagerImpl
import com.briverex.itime.activity.MainActivity
import com.briverex.itime.api.TestBackend
import com.example.countdown.wxapi.WXApiHolder
import org.greenrobot.eventbus.EventBus
import org.koin.core.context.stopKoin

/**
 * Robolectric creates this instead of MyApplication and keeps statics between tests: Koin, WorkManager, EventBus
 * and the WeChat handle start anew, and the server setting points at the backend stand-in before the app builds its API.
 */
class TestMyApplication : MyApplication() {
    override fun onCreate() {
        // Robolectric leaves the process name unset once the manifest has meta-data (Google's version); a device sets
        // it, and WorkManager runs work only in the default process.
        applicationInfo.processName = packageName
        TestBackend.server
        stopKoin()
        resetWorkManager()
        WXApiHolder::class.java.getDeclaredField("api").apply { isAccessible = true }.set(null, null) // holds the last test's app
        // Holds the last tests' activities, and its main-thread poster stays jammed when a test ends with a post queued.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Tests begin behind the first-launch agreement (HomeTabTest asks it anew), so no test leaves its dialog open.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(MainActivity.KEY_LICENSE_AGREED, true).apply()
        super.onCreate()
    }

    companion object {
        fun resetWorkManager() {
            WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
            WorkManagerImpl.setDelegate(null)
        }
    }
}
