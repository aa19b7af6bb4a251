/*
 * Checks MomentRepository queries against the store: the split into active, archived and deleted
 * moments and their order, stepping to the next moment with wraparound, soft and hard deletes,
 * converted fields, and duplicate removal. moment() sets createAt from epoch millis and saves the
 * moment. The moment box is emptied before each test and the store is closed after it.
 */
package com.briverex.itime.db

import app.moment.TimeSpanRepository
import app.moment.MomentRepository
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.CountdownFormat
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.TimeSpan
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MomentRepositoryTest {

    @Before
    fun emptyStore() = DBBox.momentBox.removeAll()

    @After
    fun closeStore() = DBBox.close()

    private fun moment(name: String, created: Long, block: Moment.() -> Unit = {}) =
        Moment().apply { this.name = name; createAt = DateTime(created); block() }.also { MomentRepository.saveMoment(it) }

    private fun List<Moment>.names() = map { it.name }

    @Test
    fun activeArchivedAndDeletedQueriesSplitAndOrderTheMoments() {
        moment("old", 1000)
        moment("new", 2000)
        moment("archived", 3000) { archivedAt = DateTime.now() }
        moment("deleted", 4000) { deleteAt = DateTime.now() }

        // Active moments come newest createAt first, and archived or deleted ones are excluded
        // from both the list and the count.
        assertEquals(listOf("new", "old"), MomentRepository.findActive().names())
        assertEquals(listOf("archived"), MomentRepository.findArchived().names())
        assertEquals(listOf("deleted"), MomentRepository.findDeleted().names())
        assertEquals(2L, MomentRepository.countActive())
    }

    @Test
    fun nextMomentStepsThroughTheActiveOnesAndWrapsAround() {
        moment("a", 1000)
        moment("b", 2000)
        moment("usage", 3000) { type = MomentType.TIME_USAGE }
        // The TIME_USAGE moment is left out, and b comes before a because it was created later.
        val (b, a) = MomentRepository.findActiveNonTimeUsage()

        // Starting from null gives the first moment, b comes to a, and a wraps back around to b.
        assertEquals("b", MomentRepository.getNextMoment(null)!!.name)
        assertEquals("a", MomentRepository.getNextMoment(MomentRepository.findById(b.id)!!)!!.name)
        assertEquals("b", MomentRepository.getNextMoment(MomentRepository.findById(a.id)!!)!!.name)
    }

    @Test
    fun softDeleteKeepsTheRowUntilRestored() {
        val m = moment("m", 1000) { needUpdate = false }
        MomentRepository.markDeleted(m)
        // Marking a moment deleted sets needUpdate again, even though it was saved with false.
        assertTrue(MomentRepository.findById(m.id)!!.needUpdate)
        assertEquals(listOf("m"), MomentRepository.findDeleted().names())

        // Clearing deleteAt and saving brings the moment back among the active ones.
        MomentRepository.save(MomentRepository.findById(m.id)!!.apply { deleteAt = null })
        assertEquals(listOf("m"), MomentRepository.findActive().names())
    }

    @Test
    fun hardDeleteRemovesTheMomentAndItsTimeSpans() {
        val m = moment("usage", 1000) { type = MomentType.TIME_USAGE }
        TimeSpanRepository.save(TimeSpan().apply { momentId = m.id; startAt = DateTime.now() })
        // A hard delete removes the row along with the time spans that point to the moment.
        MomentRepository.delete(m)
        assertNull(MomentRepository.findById(m.id))
        assertTrue(TimeSpanRepository.findByMomentId(m.id).isEmpty())
    }

    @Test
    fun convertedPropertiesReadBackAsStored() {
        val m = moment("b", 1000) {
            type = MomentType.BIRTHDAY
            solarDate = LocalDate(2030, 5, 6)
            time = LocalTime(7, 30)
            countdownFormat = CountdownFormat.fromString("m")
        }
        val read = MomentRepository.findById(m.id)!!
        assertEquals(MomentType.BIRTHDAY, read.type)
        assertEquals(LocalDate(2030, 5, 6), read.sourceSolarDate)
        // solarDate and time combine into 2030-05-06 07:30.
        assertEquals(DateTime(2030, 5, 6, 7, 30), read.solarDateTime)
        assertEquals(DateTime(1000), read.createAt)
        assertEquals("m", read.countdownFormat.toString())
    }

    @Test
    fun removingDuplicatesKeepsTheNewestEditAndTheArchivedAndDeletedRows() {
        // Sets updateAt and saves again with the flag false; the duplicate rules below compare
        // these updateAt values.
        fun Moment.editedAt(at: Long) = also { it.updateAt = DateTime(at); MomentRepository.saveMoment(it, false) }
        moment("Trip", 1000).editedAt(1000)
        val new = moment("Trip", 2000).editedAt(5000)
        val archived = moment("Trip", 3000) { archivedAt = DateTime.now() }.editedAt(9000)
        val deleted = moment("Trip", 4000) { deleteAt = DateTime.now() }.editedAt(9000)
        MomentRepository.removeDuplicatesByName()
        // Of the two active "Trip" rows, the one edited at 5000 beats the one edited at 1000. The
        // archived and deleted rows stay even though they share the name.
        assertEquals(listOf(new.id, archived.id, deleted.id), MomentRepository.getAllMoments().map { it.id }.sorted())

        moment("Call", 5000) { uuid = "call" }.editedAt(1000)
        val edited = moment("Call", 6000) { uuid = "call" }.editedAt(9000)
        MomentRepository.removeDuplicatesByUuid()
        // Two rows share the uuid "call", and the one edited at 9000 is kept.
        assertEquals(listOf(edited.id), MomentRepository.getAllMoments().filter { it.uuid == "call" }.map { it.id })
    }
}
