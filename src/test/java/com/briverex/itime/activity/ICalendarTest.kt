/*
 * Tests the ICS export and subscription screen, the import of device-calendar events, and
 * RecurrenceRules, all against the real moment store. The store is emptied before and closed after
 * each test. The export and subscribe tests go over real sockets to the test backend and to a
 * local HTTP server, so they poll with waitFor. The import test registers a calendar provider
 * defined here and walks the two dialogs that the preferences screen opens.
 */
package com.briverex.itime.activity

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.briverex.itime.R
import com.briverex.itime.api.TestBackend
import com.briverex.itime.db.DBBox
import com.briverex.itime.ui.fragment.PreferencesFragment
import com.briverex.itime.util.RecurrenceRules
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress

/** The ICS export link and subscription screen, and the import of device-calendar events from the preferences. */
@RunWith(RobolectricTestRunner::class)
class ICalendarTest {
    /**
     * Answers calendar-list queries with one calendar row and every other query with two events,
     * two days from now and an hour apart. MatrixCursor.addRow throws when the value count differs
     * from the columns, so each row must match the projection the app passes, column for column.
     */
    class Calendars : ContentProvider() {
        override fun onCreate() = true
        /**
         * A prefix match on the Calendars URI separates the calendar list from the events query.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            if (uri.toString().startsWith(CalendarContract.Calendars.CONTENT_URI.toString())) MatrixCursor(p!!).apply { addRow(arrayOf(7, "me", "Personal", "me")) }
            else MatrixCursor(p!!).apply {
                val soon = DateTime.now().plusDays(2).millis
                addRow(arrayOf(7, "Dentist", "Check-up", soon, "Main St", 0, null))
                addRow(arrayOf(7, "Concert", "", soon + 3600_000, "", 0, null))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun emptyStore() = DBBox.momentBox.removeAll()

    @After
    fun closeStore() = DBBox.close()

    /**
     * At most 100 rounds of 50 ms plus a looper drain, about five seconds. It returns silently
     * when time runs out, so each caller asserts the condition again afterwards.
     */
    private fun waitFor(check: () -> Boolean) = repeat(100) { if (!check()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }

    private fun open() = Robolectric.buildActivity(ICalendarActivity::class.java).setup().get()

    /**
     * Collects every EditText under a view, depth-first.
     */
    private fun View.edits(): List<EditText> = when (this) {
        is EditText -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).edits() }
        else -> emptyList()
    }

    @Test
    fun exportScreenShowsTheServersLinkAndRefreshChangesIt() {
        TestBackend.signUp("13800138401")
        val activity = open()
        val link = activity.findViewById<EditText>(R.id.et_export_link)!!
        // The link arrives from the server asynchronously, so the field is read only once it has
        // filled. After refresh, the test waits for a different link.
        waitFor { link.text.isNotEmpty() }
        val first = link.text.toString()
        activity.findViewById<View>(R.id.btn_refresh)!!.performClick()
        waitFor { link.text.toString() != first }
        assertNotEquals(first, link.text.toString())
        // Fetches the link outside the app to show that it serves an iCalendar feed.
        val feed = OkHttpClient().newCall(Request.Builder().url(link.text.toString()).build()).execute()
        assertTrue(feed.body!!.string().startsWith("BEGIN:VCALENDAR"))
    }

    @Test
    fun subscribedIcsEventsBecomeMomentsAndUnsubscribingRemovesThem() {
        // Two events: a weekly all-day event starting 7 Jan 2030, and a single event on 10 Jun
        // 2030 with a description. Lines end in CRLF, as iCalendar uses.
        val ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n" +
            "BEGIN:VEVENT\r\nUID:a-1\r\nSUMMARY:Yoga\r\nDTSTART;VALUE=DATE:20300107\r\nRRULE:FREQ=WEEKLY\r\nEND:VEVENT\r\n" +
            "BEGIN:VEVENT\r\nUID:a-2\r\nSUMMARY:Exam\r\nDESCRIPTION:Room 4\r\nDTSTART;VALUE=DATE:20300610\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n"
        // Port 0 lets the system choose a free port, which is read back from server.address for
        // the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/cal.ics") { ex -> val b = ics.toByteArray(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
            start()
        }
        TestBackend.signUp("13800138402")
        val activity = open()
        val input = activity.window.decorView.edits().single { it.id != R.id.et_export_link }
        input.setText("http://127.0.0.1:${server.address.port}/cal.ics")
        activity.findViewById<View>(R.id.btn_subscribe)!!.performClick()
        // The server is stopped only after both events are stored as moments.
        waitFor { MomentRepository.getAllMoments().size == 2 }
        server.stop(0)
        // Sorting by name puts Exam before Yoga, which matches the destructuring order.
        val (exam, yoga) = MomentRepository.getAllMoments().sortedBy { it.name }
        // Yoga's DTSTART 20300107 becomes 7 Jan 2030, and its weekly rule is kept in rrule. Exam
        // keeps its UID and takes its DESCRIPTION as the note.
        assertEquals(LocalDate(2030, 1, 7), yoga.solarDate)
        assertTrue(yoga.rrule!!.contains("FREQ=WEEKLY"))
        assertEquals("a-2", exam.icsEventUID)
        assertEquals("Room 4", exam.note)
        val unsubscribe = activity.findViewById<TextView>(R.id.btn_unsubscribe)!!
        assertNotEquals("readable on the screen's white", Color.WHITE, unsubscribe.currentTextColor)
        unsubscribe.performClick()
        // Unsubscribing removes the subscribed moments asynchronously, so the empty store is
        // awaited before the assertion.
        waitFor { MomentRepository.getAllMoments().isEmpty() }
        assertEquals(0, MomentRepository.getAllMoments().size)
    }

    @Test
    fun importFromCalendarAddsTheCheckedDeviceEvents() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        Robolectric.setupContentProvider(Calendars::class.java, CalendarContract.AUTHORITY)
        val activity = Robolectric.buildActivity(CommonFragmentActivity::class.java, Intent(app, CommonFragmentActivity::class.java).putExtra(CommonFragmentActivity.EXTRA_TYPE, 3)).setup().get()
        val prefs = activity.supportFragmentManager.fragments.filterIsInstance<PreferencesFragment>().single()
        // Calls the fragment's click handler directly, with the preference found by its key
        // string.
        prefs.onPreferenceTreeClick(prefs.findPreference<Preference>(activity.getString(R.string.key_import_from_calendar))!!)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // The first dialog lists the one calendar row and clicking item 0 picks it. The second
        // lists the two events, which are both checked before the positive button confirms.
        val events = ShadowDialog.getLatestDialog() as AlertDialog
        events.listView.performItemClick(null, 0, 0); events.listView.performItemClick(null, 1, 1)
        events.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Names are sorted because the test does not rely on store order.
        assertEquals(listOf("Concert", "Dentist"), MomentRepository.getAllMoments().map { it.name }.sorted())
    }

    @Test
    fun aRuleWhoseOccurrencesAllLieBeforeNowHasNoNextDate() {
        // From a start one year back, an unbounded daily rule's next date is tomorrow. With
        // COUNT=3, all three occurrences (the start and the two days after) lie a year ago, so
        // there is no next date.
        val lastYear = LocalDate.now().minusYears(1)
        assertEquals(LocalDate.now().plusDays(1), RecurrenceRules.nextDateFromText("FREQ=DAILY", lastYear))
        assertNull(RecurrenceRules.nextDateFromText("FREQ=DAILY;COUNT=3", lastYear))
    }
}
