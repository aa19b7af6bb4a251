/*
 * Feeds BirthdayImportActivity two birthday rows from a contacts provider defined here, then
 * checks its view model and import actions against the moment store. open grants READ_CONTACTS,
 * registers the provider under the contacts authority, empties the moment box, and builds the
 * activity. It returns the activity with its BirthdayImportModel. Tests call the action functions
 * directly rather than clicking, then read the rows or the stored moments.
 */
package com.briverex.itime.activity

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Event
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import com.nlf.calendar.Lunar
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Birthdays read from the contacts, then imported as birthday moments. */
@RunWith(RobolectricTestRunner::class)
class BirthdayImportTest {
    /**
     * Answers every query with the same two rows, whatever the URI, projection or selection. It
     * records each cursor it returns so that a test can check the cursor was closed.
     */
    class Contacts : ContentProvider() {
        /**
         * Held in the companion, so it lives across tests; the cursor test clears it before
         * opening.
         */
        companion object { val cursors = mutableListOf<Cursor>() }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(Event.DISPLAY_NAME, Event.CONTACT_ID, Event.START_DATE, Event.TYPE)).apply {
                addRow(arrayOf("Ann", 1, "1990-08-15", Event.TYPE_BIRTHDAY))
                // Bob's date has no year: --MM-DD, the form contacts use for a year-less birthday.
                addRow(arrayOf("Bob", 2, "--03-02", Event.TYPE_BIRTHDAY))
            }.also { cursors += it }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @After
    fun closeStore() = DBBox.close()

    private fun open(): Pair<BirthdayImportActivity, BirthdayImportModel> {
        // Permission and provider are set up before the activity is built, because building it
        // alone already queries the contacts.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        DBBox.momentBox.removeAll()
        val activity = Robolectric.buildActivity(BirthdayImportActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to ViewModelProvider(activity)[BirthdayImportModel::class.java]
    }

    @Test
    fun checkedContactsBecomeBirthdayMomentsExceptDuplicates() {
        val (activity, model) = open()
        // A stored birthday for Bob, dated 2 March like his contact row, makes Bob a duplicate.
        // The final count of 2 is this Bob plus the imported Ann.
        MomentRepository.saveMoment(Moment().apply { name = "Bob"; type = MomentType.BIRTHDAY; solarDate = LocalDate(2000, 3, 2) })
        assertEquals(listOf("Ann", "Bob"), model.getBirthdays().map { it.name })
        // Each action call returns a function; the trailing () runs it.
        removeDuplicateAction(model)()
        fabAction(model, activity)()
        val ann = MomentRepository.getAllMoments().single { it.name == "Ann" }
        assertEquals(MomentType.BIRTHDAY, ann.type)
        assertEquals(LocalDate(1990, 8, 15), ann.solarDate)
        assertEquals(2, MomentRepository.getAllMoments().size)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun convertToLunarReadsOnlyCheckedDatesAsLunar() {
        val (_, model) = open()
        // Unchecks the second row, Bob, so only Ann is converted. Her dateType becomes 1, and
        // 1990-08-15 is read as a lunar date and mapped to its solar day. Bob keeps dateType 0.
        model.toggle(model.getBirthdays()[1])
        convertLunarAction(model)()
        val (ann, bob) = model.getBirthdays()
        assertEquals(1, ann.dateType)
        assertEquals(LocalDate(Lunar.fromYmd(1990, 8, 15).solar.toYmd()), ann.solarDate)
        assertEquals(0, bob.dateType)
        // checkAllAction re-checks Bob, leaving every row checked.
        checkAllAction(model)()
        assertTrue(model.getBirthdays().all { it.isChecked })
    }

    @Test
    fun readingTheContactsClosesTheirCursor() {
        // cursors is shared, so it is cleared first. Opening must produce exactly one cursor, and
        // that cursor must be closed.
        Contacts.cursors.clear()
        open()
        assertEquals(listOf(true), Contacts.cursors.map { it.isClosed })
    }
}
