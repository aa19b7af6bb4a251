/*
 * Checks the text CountdownBuilder gives for past, future and repeating moments, with the Joda
 * clock fixed at 2025-03-10 12:00. Each case makes a fresh builder, sets display options, and
 * compares the built text, the signed day difference or the moved date. The teardown turns the
 * day-offset setting back on, because one test switches it off.
 */
package com.briverex.itime.util

import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountdownBuilderTest {

    @Before
    fun fixNow() = DateTimeUtils.setCurrentMillisFixed(DateTime(2025, 3, 10, 12, 0).millis)

    @After
    fun reset() {
        DateTimeUtils.setCurrentMillisSystem()
        CountdownBuilder.setDayOffsetEnabled(true)
        DBBox.close()
    }

    private fun moment(name: String, date: LocalDate, block: Moment.() -> Unit = {}) =
        Moment().apply { this.name = name; solarDate = date; block() }

    private fun builder(moment: Moment) = CountdownBuilder(ApplicationProvider.getApplicationContext()).setMoment(moment)

    @Test
    fun futureMomentCountsDownInDaysOrInItsUnits() {
        val trip = moment("Trip", LocalDate(2025, 3, 22))
        // March 10 to March 22 is 12 days, and rounding to days drops the time of day.
        assertEquals("Trip in 12 days", builder(trip).setRoundToDay(true).setShowName(true).build().toString())
        assertEquals(12, builder(trip).dayDifference)
        // Without rounding, noon on March 10 to midnight on March 22 is 11 days 12 hours.
        assertEquals("in 11 days 12 hours", builder(trip).build().toString())
        assertEquals("in 11d 12h", builder(trip).setShortUnits(true).build().toString())
    }

    @Test
    fun pastMomentCountsUpSinceItsDay() {
        val exam = moment("Exam", LocalDate(2025, 3, 7))
        val b = builder(exam).setRoundToDay(true).setShowName(true)
        assertEquals("Exam since 3 days", b.build().toString())
        // The difference is signed: March 7 is three days before March 10, so it is -3 and the
        // label reads "since".
        assertEquals(-3, b.dayDifference)
        assertEquals("since", b.sinceUntilLabel)
    }

    @Test
    fun roundDaysSettingCountsDatesOrWholeDays() {
        // The party was at 18:00 on March 9, which is 18 hours before the fixed noon.
        val party = moment("Party", LocalDate(2025, 3, 9)) { time = LocalTime(18, 0) }
        // With the offset on, the step of one calendar date counts as one day.
        assertEquals("since 1 day", builder(party).setRoundToDay(true).build().toString())
        CountdownBuilder.setDayOffsetEnabled(false)
        assertEquals(0, builder(party).dayDifference)
        // With the offset off, 18 hours is less than a whole day, so the difference is 0 and the
        // text gives hours.
        assertEquals("since 18 hours", builder(party).setRoundToDay(true).build().toString())
    }

    @Test
    fun periodicMomentsMoveOnToTheirNextOccurrence() {
        val weekly = moment("Gym", LocalDate(2025, 3, 3)) { periodType = -1 }
        // March 3 plus seven days is March 10, so this moment reads "today".
        assertEquals("Gym today", builder(weekly).setRoundToDay(true).setShowName(true).build().toString())

        val birthday = moment("Birthday", LocalDate(2000, 3, 1)) { periodType = -3 }
        MomentRepository.saveMoment(birthday)
        // buildSync moves the stored moment on to its next occurrence after the fixed date and
        // saves it, keeping the first date as sourceSolarDate.
        builder(birthday).buildSync()
        val saved = MomentRepository.findById(birthday.id)!!
        assertEquals(LocalDate(2026, 3, 1), saved.solarDate)
        assertEquals(LocalDate(2000, 3, 1), saved.sourceSolarDate)
        // From 2025-03-10 to 2026-03-01 is 365 minus 9, which is 356 days.
        assertEquals("in 356 days", builder(saved).setRoundToDay(true).build().toString())

        val spring = moment("Spring Festival", LocalDate(2000, 2, 5)) { periodType = -3; dateType = 1 }
        // With dateType 1 the next occurrence is 2026-02-17, not February 5, so this type does not
        // repeat on the same solar day.
        assertEquals(LocalDate(2026, 2, 17), builder(spring).getMoment().solarDate)
    }
}
