/*
 * Robolectric tests that drive a moment's detail switches, the add form and the settings'
 * daily-reminder switch, then check the results through shadows of NotificationManager and
 * ShortcutManager, a fake provider registered under the calendar authority, and WorkManager's work
 * info. Before each test, setUp empties the moment box and the calendar-event table. It then
 * replaces WorkManager with a fresh instance that runs on the shared single-thread executor.
 * Results that arrive asynchronously are polled with waitFor, which sleeps and drains the main
 * looper between checks. The object store is closed after every test.
 */
package com.briverex.itime.activity

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ShortcutManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.widget.EditText
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.moment.MomentRepository
import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import com.briverex.itime.TestMyApplication
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import com.briverex.itime.db.repository.CalendarEventRepository
import com.briverex.itime.service.worker.TodayInHistoryWorker
import com.briverex.itime.ui.fragment.PreferencesFragment
import com.briverex.itime.util.FontManager
import config.ServerConfig
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/** The ways in to a moment's notification, shortcut and calendar event from the detail's functions, and the daily reminder. */
@RunWith(RobolectricTestRunner::class)
class MomentFunctionsTest {
    /** The device calendar: rows kept by their URI. */
    class Calendar : ContentProvider() {
        /**
         * Each row is keyed by its full row URI, which is the table URI with an id appended, so
         * one map holds rows of every table.
         */
        val rows = ConcurrentHashMap<Uri, ContentValues>()
        /**
         * Last id handed out: it is pre-incremented, so the first insert gets id 1.
         */
        private var next = 0L
        override fun onCreate() = true
        /**
         * The query string is cleared before the id is appended, so an insert into .../events?x=1
         * is stored under .../events/1. Null values throw here.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), ++next).also { rows[it] = values!! }
        /**
         * Returns every row whose key starts with the given URI plus "/", that is the table's
         * rows; selection and sort are ignored, and a null projection throws.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p!!).apply {
            // The "_id" column is filled from the id in the row URI, and every other column from
            // the stored values; a column that was never stored yields null.
            rows.filterKeys { it.toString().startsWith("$uri/") }.forEach { (row, v) -> addRow(p.map { if (it == "_id") ContentUris.parseId(row) else v.get(it) }) }
        }
        override fun getType(uri: Uri): String? = null
        /**
         * Only an exact row URI matches, so the result is 0 or 1, whatever the selection says.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = if (rows.remove(uri) == null) 0 else 1
        /**
         * Merges the new values into the stored row and reports 1, or 0 when no row has that URI.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = rows[uri]?.let { it.putAll(v); 1 } ?: 0
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every read sees the notifications posted since the last one, which is what
     * waitFor needs.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val shortcuts get() = app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts

    companion object {
        /** One worker thread for every test: an executor dropped with an earlier WorkManager gets shut down. */
        private val background = Executors.newSingleThreadExecutor()
    }

    @Before
    fun setUp() {
        Utils.init(app)
        FontManager.init(app)
        DBBox.momentBox.removeAll()
        CalendarEventRepository.removeAll()
        // WorkManager.initialize throws if an instance already exists, so the old one is reset
        // first and the new one is built afterwards.
        TestMyApplication.settleStartWork(app)
        TestMyApplication.resetWorkManager()
        WorkManager.initialize(app, Configuration.Builder().setExecutor(background).setTaskExecutor(background).build())
    }

    @After
    fun closeStore() = DBBox.close()

    /** Up to 15 s: each test's new WorkManager builds its database before the first work runs. */
    private fun waitFor(check: () -> Boolean) = repeat(300) { if (!check()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }

    /**
     * Saved straight through the repository, 12 days ahead, without going through the add form.
     */
    private fun trip() = Moment().apply { name = "Trip"; solarDate = LocalDate.now().plusDays(12) }.also { MomentRepository.saveMoment(it) }

    /**
     * setup() runs create, start and resume, and idling the looper then runs whatever those steps
     * posted.
     */
    private fun open(id: Long) = Robolectric.buildActivity(MomentActivity::class.java, Intent(app, MomentActivity::class.java).putExtra("id", id))
        .setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun MomentActivity.click(id: Int) = findViewById<View>(id)!!.performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    /** A moment saved from the add form with a name only. */
    private fun addTrip(): Moment {
        val add = Robolectric.buildActivity(AddActivity::class.java, Intent(app, AddActivity::class.java).putExtra("type", MomentType.COUNTDOWN.name)).setup().get()
        add.findViewById<EditText>(R.id.et_name)!!.setText("Trip")
        add.findViewById<View>(R.id.btn_save)!!.performClick()
        // The save on the form may finish later, so this waits for the row to exist.
        waitFor { MomentRepository.getAllMoments().isNotEmpty() }
        // single() throws if more than one moment exists, which relies on setUp emptying the box.
        return MomentRepository.getAllMoments().single()
    }

    @Test
    fun newMomentSavedWithAutoNotifyOnPostsItsNotification() {
        val trip = addTrip()
        waitFor { notifications.isNotEmpty() }
        // The posted notification carries the moment's id under "id".
        assertEquals(trip.id, notifications.single().extras.getLong("id"))
    }

    @Test
    fun notificationSwitchPostsAndRemovesTheMomentsNotification() {
        val trip = trip()
        val detail = open(trip.id)
        detail.click(R.id.switch_notification)
        waitFor { notifications.isNotEmpty() }
        assertEquals(trip.id, notifications.single().extras.getLong("id"))
        detail.click(R.id.switch_notification)
        // Removal is checked right after the click, with no waiting.
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun shortcutSwitchAddsAndRemovesTheLauncherShortcutWithThePresetPictureFromTheServer() {
        // No notification for the new moment: its work could still be posting it while the next test runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_auto_notify), false).commit()
        val trip = addTrip()
        // The form gives a name-only moment a picture on the server; the assertion message shows
        // the actual value.
        assertTrue(trip.image!!, trip.image!!.startsWith(ServerConfig.getInstance().getServerUrl() + "/"))
        val detail = open(trip.id)
        detail.click(R.id.switch_shortcut)
        waitFor { shortcuts.isNotEmpty() }
        assertEquals(trip.id, shortcuts.single().intent!!.getLongExtra("id", 0))
        detail.click(R.id.switch_shortcut)
        waitFor { shortcuts.isEmpty() }
        assertTrue(shortcuts.isEmpty())
    }

    @Test
    fun calendarSwitchWritesAndRemovesTheDeviceEvent() {
        // With both permissions granted and the fake registered under CalendarContract.AUTHORITY,
        // resolver calls from the app reach this provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val calendar = Robolectric.setupContentProvider(Calendar::class.java, CalendarContract.AUTHORITY)
        // Only rows under the events table count; rows the app writes to other calendar tables are
        // left out.
        fun events() = calendar.rows.filterKeys { it.toString().startsWith("${CalendarContract.Events.CONTENT_URI}/") }
        val trip = trip()
        val detail = open(trip.id)
        detail.click(R.id.switch_calendar)
        waitFor { events().isNotEmpty() }
        val (uri, event) = events().entries.single()
        assertTrue(event.getAsString(CalendarContract.Events.TITLE).contains("Trip"))
        // The local record links the moment id to the provider's row id for the event.
        assertEquals(ContentUris.parseId(uri), CalendarEventRepository.get(trip.id)!!.eventId)
        detail.click(R.id.switch_calendar)
        assertTrue(events().isEmpty())
        // Turning the switch off removes both the device event and the local link, with no
        // waiting.
        assertEquals(0L, CalendarEventRepository.count())
    }

    @Test
    fun dailySwitchSchedulesTheReminderWhoseRunPostsTheNotification() {
        val settings = Robolectric.buildActivity(CommonFragmentActivity::class.java, Intent(app, CommonFragmentActivity::class.java).putExtra(CommonFragmentActivity.EXTRA_TYPE, 3)).setup().get()
        val daily = settings.supportFragmentManager.fragments.filterIsInstance<PreferencesFragment>().single().findPreference<SwitchPreference>("key_daily_remind")!!
        val wm = WorkManager.getInstance(app)
        // The reminder is unique work named by the worker's TAG, and single() expects exactly one
        // entry.
        fun reminder() = wm.getWorkInfosForUniqueWork(TodayInHistoryWorker.TAG).get().single().state
        daily.performClick()
        assertEquals(WorkInfo.State.ENQUEUED, reminder())
        // Runs the worker now through a separate one-time request, rather than waiting for the
        // scheduled one.
        wm.enqueue(OneTimeWorkRequest.from(TodayInHistoryWorker::class.java))
        waitFor { notifications.isNotEmpty() }
        assertEquals(app.getString(R.string.see_history_of_today), notifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        daily.performClick()
        assertEquals(WorkInfo.State.CANCELLED, reminder())
    }
}
