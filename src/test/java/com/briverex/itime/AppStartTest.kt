/*
 * Robolectric tests of start-up. The first checks what start leaves in the database, WorkManager,
 * the Koin graph, the notification channels and the preferences. The second launches the
 * manifest's launcher activity and checks its bottom navigation.
 */
package com.briverex.itime

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import android.app.NotificationManager
import androidx.preference.PreferenceManager
import androidx.work.WorkManager
import com.briverex.itime.api.PomodoroSceneApi
import com.briverex.itime.api.TestBackend
import com.briverex.itime.api.result.enums.ClientType
import com.briverex.itime.api.service.MomentApi
import com.briverex.itime.api.service.UserApi
import com.briverex.itime.bean.model.PremiumModel
import com.briverex.itime.bean.model.UserModel
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.service.worker.ICalendarWorker
import com.briverex.itime.service.worker.RefreshWorker
import com.briverex.itime.service.worker.sync.SyncWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun closeStore() = DBBox.close()

    /** What PrivacyUtil.initialize leaves behind: boot tasks run, works scheduled, Koin graph, channels, first launch. */
    @Test
    fun startUpRunsTheBootTasksAndRegistersTheAppsWork() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Three pomodoro scenes are expected in the store once start-up has run.
        assertEquals(3L, PomodoroSceneRepository.count())
        val work = WorkManager.getInstance(app)
        // Each work is looked up by its unique name, and the sync work's name carries a
        // ".periodic" suffix.
        for (name in listOf(RefreshWorker::class.java.name, "${SyncWorker::class.java.name}.periodic", ICalendarWorker::class.java.name))
            assertFalse(name, work.getWorkInfosForUniqueWork(name).get().isEmpty())
        val koin = GlobalContext.get()
        // Resolving each type fails the test if Koin can't build it, and the values themselves are
        // discarded.
        listOf(MomentApi::class, UserApi::class, PomodoroSceneApi::class, PremiumModel::class, UserModel::class).forEach { koin.get<Any>(it) }
        val phone = "13800138090" // the Koin-built API reaches the server stand-in
        // Registers the phone number with the code TestBackend gives for it, then expects the
        // first returned user to carry the same number.
        assertEquals(phone, runBlocking { koin.get<UserApi>().register(phone, TestBackend.smsCode(phone), "secret1", ClientType.ANDROID) }.data[0].phone)
        assertFalse(app.getSystemService(NotificationManager::class.java)!!.notificationChannels.isEmpty())
        // Only the key's presence is checked, not its value.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("xih3Sha1Caeab"))
    }

    @Test
    fun applicationFromManifestStartsTheLauncherWithItsTabs() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        assertTrue(app is MyApplication)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The activity class comes from the launch intent, so the test follows whichever activity
        // the manifest names. setup() takes it through create, start and resume until it is
        // visible.
        val activity = Robolectric.buildActivity(
            Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java),
            Intent(launcher)
        ).setup().get()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        assertEquals(View.VISIBLE, tabs.visibility)
        // The navigation must be visible and hold exactly three menu items.
        assertEquals(3, tabs.menu.size())
    }
}
