/*
 * Checks that a started app has the store open and seeded with one birthday moment and one
 * countdown moment. It also checks that running onCreate again after closing the store leaves
 * those two moments as the only ones.
 */
package com.briverex.itime.db

import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.briverex.itime.MyApplication
import com.briverex.itime.api.result.enums.MomentType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreStartTest {

    @After
    fun closeStore() = DBBox.close()

    @Test
    fun startedAppHasTheStoreOpenWithTheDefaultMomentsSeededOnce() {
        val app = ApplicationProvider.getApplicationContext<MyApplication>()
        assertFalse(DBBox.boxStore.isClosed)
        assertEquals(setOf(MomentType.BIRTHDAY, MomentType.COUNTDOWN), MomentRepository.findAll().map { it.type }.toSet())

        DBBox.close()
        // Reopens the store; the count below shows the second start added no more moments.
        app.onCreate()
        assertEquals(2, MomentRepository.findAll().size)
    }
}
