package com.briverex.itime

import android.content.Context
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.briverex.itime.activity.MainActivity
import com.briverex.itime.api.TestBackend
import com.briverex.itime.service.worker.ICalendarWorker
import com.briverex.itime.service.worker.RefreshWorker
import com.briverex.itime.service.worker.sync.SyncWorker
import com.briverex.itime.util.launchstarter.TaskDispatcher
import com.example.countdown.wxapi.WXApiHolder
import org.greenrobot.eventbus.EventBus
import org.koin.core.context.stopKoin
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.ThreadPoolExecutor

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
        awaitBootTasks()
    }

    companion object {
        /**
         * Lets the start's own WorkManager (PrivacyUtil's) enqueue and run WorkSchedulerTask's periodic work before a
         * test sets up its own: two WorkManagers busy on one database wait seconds on each other's locks.
         */
        fun settleStartWork(context: Context) {
            val wm = WorkManager.getInstance(context)
            val names = listOf("${SyncWorker::class.java.name}.periodic", ICalendarWorker::class.java.name, RefreshWorker::class.java.name)
            TestBackend.waitFor { names.all { n -> wm.getWorkInfosForUniqueWork(n).get().let { it.isNotEmpty() && it.none { w -> w.state == WorkInfo.State.RUNNING } } } }
            wm.pruneWork().result.get()
        }

        /**
         * Waits for the start's background boot tasks (UpgradeDBTask and the others that PrivacyUtil does not await):
         * a test that closes the store under one of their queries brings the JVM down in ObjectBox's native code.
         * TaskDispatcher's pool takes its tasks in order, so they are done once each worker reaches the barrier.
         */
        private fun awaitBootTasks() {
            val pool = TaskDispatcher::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(null) as ThreadPoolExecutor
            val barrier = CyclicBarrier(pool.corePoolSize + 1)
            repeat(pool.corePoolSize) { pool.execute { barrier.await() } }
            barrier.await()
        }

        fun resetWorkManager() {
            WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
            WorkManagerImpl.setDelegate(null)
        }
    }
}
