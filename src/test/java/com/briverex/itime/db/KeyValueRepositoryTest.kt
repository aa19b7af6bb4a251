/*
 * Checks that putObject keeps one row per key and replaces the value on a second write, that get
 * reads the stored JSON back as the object, and that writing null deletes the row.
 */
package com.briverex.itime.db

import com.briverex.itime.bean.SimpleCalendar
import com.briverex.itime.db.repository.KeyValueRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyValueRepositoryTest {

    @After
    fun closeStore() = DBBox.close()

    @Test
    fun objectsRoundTripAsJsonAndNullRemovesTheKey() {
        KeyValueRepository.putObject("k", SimpleCalendar(3, "home"))
        KeyValueRepository.putObject("k", SimpleCalendar(4, "work"))
        assertEquals(SimpleCalendar(4, "work"), KeyValueRepository.get("k", SimpleCalendar::class.java))
        // The second write replaced the first, so one row remains.
        assertEquals(1L, DBBox.keyValueBox.count())

        KeyValueRepository.putObject("k", null)
        assertNull(KeyValueRepository.get("k", SimpleCalendar::class.java))
        // For a missing key, the overload with a default returns an entry whose value is that
        // default, and nothing is stored.
        assertEquals("d", KeyValueRepository.get("k", "d")!!.value)
        assertEquals(0L, DBBox.keyValueBox.count())
    }
}
