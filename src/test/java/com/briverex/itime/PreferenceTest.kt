/*
 * Checks that the Preference delegate returns its default until a value is stored, and writes into
 * the default shared preferences under the key it was given.
 */
package com.briverex.itime

import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceTest {

    @Test
    fun readsTheDefaultThenWhatWasWrittenUnderItsKey() {
        var sortMode by Preference("KEY_SORT_MODE", 1)
        var lastSyncAt by Preference("Wangie0g", -1L)
        assertEquals(1, sortMode)
        sortMode = 2
        lastSyncAt = 42L
        val prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
        assertEquals(2, prefs.getInt("KEY_SORT_MODE", 0))
        // A new delegate on the same key, with its own default of 0L, still yields 42L, so the
        // value is read from storage rather than carried by the first delegate.
        val syncedAt by Preference("Wangie0g", 0L)
        assertEquals(42L, syncedAt)
    }
}
