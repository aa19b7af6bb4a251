/*
 * Sorts four moments at -2, -10, 5 and 1 days from today with each comparator and checks the order
 * of their names.
 */
package com.briverex.itime.util

import com.briverex.itime.bean.Moment
import comparator.ModeOneComparator
import comparator.ModeTwoComparator
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class MomentSortTest {
    private val today = LocalDate.now()
    private val moments = listOf(-2, -10, 5, 1).map { days ->
        Moment().apply { name = days.toString(); solarDate = today.plusDays(days) }
    }

    /**
     * Mode one puts coming days first in ascending order (1, 5), then past ones with the latest
     * first (-2, -10).
     */
    @Test
    fun modeOnePutsUpcomingFirstThenTheLatestPast() =
        assertEquals(listOf("1", "5", "-2", "-10"), moments.sortedWith(ModeOneComparator()).map { it.name })

    /**
     * Mode two orders by distance from today whatever the sign: 1, 2, 5, 10 days.
     */
    @Test
    fun modeTwoPutsTheNearestFirst() =
        assertEquals(listOf("1", "-2", "5", "-10"), moments.sortedWith(ModeTwoComparator()).map { it.name })
}
