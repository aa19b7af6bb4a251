/*
 * Checks that a signed-in user and their cached membership survive closing and reopening the
 * store, and that logout clears both. A second test checks that a membership that has already
 * expired does not count as premium.
 */
package com.briverex.itime.api

import account.AccountManager
import androidx.test.core.app.ApplicationProvider
import com.briverex.itime.api.result.Premium
import com.briverex.itime.db.DBBox
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountManagerTest {

    @Test
    fun theSignedInUserOutlivesARestartButNotALogout() {
        val user = TestBackend.signUp("13800138070") // a token the server knows: background requests keep it
        AccountManager.cachePremium(Premium().apply { expireAt = DateTime.now().plusDays(1) })
        // Closing and reopening the store stands in for a restart, so the state below must be read
        // back from storage.
        DBBox.close()
        DBBox.open(ApplicationProvider.getApplicationContext())
        assertTrue(AccountManager.isLoggedIn)
        assertEquals(user.accessToken, Api.getAccessToken())
        assertTrue(AccountManager.isPremium())

        AccountManager.logout()
        assertFalse(AccountManager.isLoggedIn)
        assertFalse(AccountManager.isPremium())
        assertNull(Api.getAccessTokenV2())
        // After logout the older token getter returns an empty string, while the V2 getter returns
        // null.
        assertEquals("", Api.getAccessToken())
    }

    @Test
    fun anExpiredMembershipIsNotPremium() {
        // The membership expired one minute ago.
        AccountManager.cachePremium(Premium().apply { expireAt = DateTime.now().minusMinutes(1) })
        assertFalse(AccountManager.isPremium())
    }
}
