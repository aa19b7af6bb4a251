/*
 * Runs the notification, alarm and work-scheduling paths under Robolectric with a WorkManager set
 * up for each test. setUp empties moments and alarms, settles start-up work, and reinitializes
 * WorkManager so that workers run on one shared background thread. Tests that only check
 * scheduling reinitialize with runWorkers false, so jobs are dropped and only their scheduling is
 * inspected. waitFor polls the main looper up to 100 times, 50 ms apart, and asserts nothing
 * itself; the assertions after it do.
 */
package com.briverex.itime.service

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.preference.PreferenceManager
import com.briverex.itime.service.worker.ICalendarWorker
import com.briverex.itime.service.worker.TodayInHistoryWorker
import com.briverex.itime.service.worker.sync.SyncWorker
import com.briverex.itime.util.boottask.WorkSchedulerTask
import com.briverex.itime.util.launchstarter.TaskDispatcher
import app.moment.AlarmRepository
import app.moment.MomentRepository
import app.moment.MomentService
import com.blankj.utilcode.util.Utils
import com.briverex.itime.bean.Alarm
import com.briverex.itime.bean.Moment
import com.briverex.itime.TestMyApplication
import com.briverex.itime.db.DBBox
import com.briverex.itime.service.worker.NotificationWorker
import com.briverex.itime.service.worker.RefreshWorker
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.NotificationUtils
import org.joda.time.DateTime
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.joda.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        // Initializes the utilcode library with the application before workers use it.
        Utils.init(context as Application)
        DBBox.momentBox.removeAll()
        DBBox.alarmBox.removeAll()
        TestMyApplication.settleStartWork(context)
        initWork(runWorkers = true)
    }

    private fun initWork(runWorkers: Boolean) {
        TestMyApplication.resetWorkManager()
        // With runWorkers false the executor drops each job, so enqueued work stays enqueued.
        val run = Executor { if (runWorkers) background.execute(it) }
        WorkManager.initialize(context, Configuration.Builder().setExecutor(run).setTaskExecutor(background).build())
    }

    @After
    fun closeStore() = DBBox.close()

    companion object {
        /** One worker thread for every test: an executor dropped with an earlier WorkManager gets shut down. */
        private val background = Executors.newSingleThreadExecutor()
    }

    private fun moment(name: String, at: DateTime, block: Moment.() -> Unit = {}) = Moment().apply {
        // The moment's date and time both come from the one DateTime.
        this.name = name; solarDate = at.toLocalDate(); time = at.toLocalTime(); block()
    }.also { MomentRepository.saveMoment(it) }

    private fun waitFor(check: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
    }

    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Test
    fun momentWithNotificationOnGetsItsCountdownNotification() {
        val trip = moment("Trip", DateTime.now().plusDays(12)) { showNotification = true }
        moment("Quiet", DateTime.now().plusDays(3))
        // result.get() blocks until the enqueue is accepted. The "Quiet" moment leaves
        // notifications off, so only "Trip" should be posted.
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(NotificationWorker::class.java)).result.get()
        waitFor { notifications.isNotEmpty() }
        // The expected title is built from the same moment with its name shown and rounded to
        // days.
        val expected = CountdownBuilder(context).setMoment(trip).setShowName(true).setRoundToDay(true).build().toString()
        assertEquals(listOf(expected), notifications.map { it.title() })
    }

    @Test
    fun deletingOneMomentKeepsTheOtherMomentsNotification() {
        val trip = moment("Trip", DateTime.now().plusMinutes(30)) { showNotification = true }
        val call = moment("Call", DateTime.now().plusMinutes(40)) { showNotification = true }
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(NotificationWorker::class.java)).result.get()
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Two moment notifications plus the group summary make three.
        waitFor { manager.activeNotifications.size == 3 }
        MomentService.deleteMomentWithData(context, MomentRepository.findById(trip.id)!!)
        // Deleting "Trip" removes only its own notification, and the remaining notification's id
        // is the other moment's id.
        assertEquals(listOf(call.id.toInt()), manager.activeNotifications.map { it.id } - 99999) // 99999: the group summary
    }

    @Test
    fun eachIgnoreActionCarriesItsOwnMoment() {
        val trip = moment("Trip", DateTime.now().plusDays(2))
        val call = moment("Call", DateTime.now().plusDays(3))
        val ignoreTrip = NotificationUtils.createIgnoreAction(trip.id, context)
        val ignoreCall = NotificationUtils.createIgnoreAction(call.id, context)
        // Each action's PendingIntent carries its own moment id in the "id" extra; -1 would mean
        // the extra is missing.
        assertEquals(listOf(trip.id, call.id), listOf(ignoreTrip, ignoreCall).map { shadowOf(it.actionIntent).savedIntent.getLongExtra("id", -1) })
    }

    @Test
    fun alarmIsSetForItsMomentAndItsReceiverPostsTheAlert() {
        // Allows exact alarms, so scheduling goes through to AlarmManager.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val at = DateTime.now().plusMinutes(1).withMillisOfSecond(0)
        val call = moment("Call mum", at)
        // A zero duration means the alarm fires at the moment's own time, so the trigger equals
        // at.millis.
        val alarm = Alarm(Duration.ZERO, "ring").apply { moment.target = call }
        AlarmRepository.save(alarm)
        AlarmRepository.schedule(alarm)
        val scheduled = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertEquals(at.millis, scheduled.triggerAtMs)
        val fired = shadowOf(scheduled.operation).savedIntent
        // Delivers the scheduled intent to the receiver by hand, as the system would when the
        // alarm fires.
        AlarmReceiver().onReceive(context, fired)
        waitFor { notifications.isNotEmpty() }
        assertEquals("Call mum", notifications.single().title())
    }

    @Test
    fun bootAndDateChangeScheduleTheRefresh() {
        initWork(runWorkers = false)
        moment("Trip", DateTime.now().plusDays(2))
        // Both broadcasts schedule the refresh, yet each unique name below still holds exactly one
        // entry.
        MyReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        MyReceiver().onReceive(context, Intent(Intent.ACTION_DATE_CHANGED))
        val wm = WorkManager.getInstance(context)
        // The refresh is periodic work.
        assertTrue(wm.getWorkInfosForUniqueWork(RefreshWorker::class.java.name).get().single().periodicityInfo != null)
        assertEquals(1, wm.getWorkInfosForUniqueWork("REFRESH_WORKER").get().size)
    }

    @Test
    fun startUpHoldsRefreshReminderSyncAndIcsWorksSideBySide() {
        initWork(runWorkers = false)
        // Turns the daily reminder on so that start-up schedules it; commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_daily_remind", true).commit()
        // The dispatcher is initialized before the scheduling task is run directly.
        TaskDispatcher.init(context)
        WorkSchedulerTask().run()
        val wm = WorkManager.getInstance(context)
        listOf(RefreshWorker::class.java.name, TodayInHistoryWorker.TAG, "${SyncWorker::class.java.name}.periodic", ICalendarWorker::class.java.name)
            .forEach { assertEquals(it, 1, wm.getWorkInfosForUniqueWork(it).get().size) }
        val reminder = wm.getWorkInfosForUniqueWork(TodayInHistoryWorker.TAG).get().single()
        // The reminder is due at 09:00 today if it is still before 9, otherwise at 09:00 tomorrow,
        // within one minute. For example, at 10:15 it is tomorrow at 09:00.
        assertEquals(DateTime.now().plusDays(if (DateTime.now().hourOfDay >= 9) 1 else 0).withTime(9, 0, 0, 0).millis.toDouble(), reminder.nextScheduleTimeMillis.toDouble(), 60_000.0)
    }
}
