/*
 * Sends LockScreenBroadcastReceiver a screen-on intent and checks, through Robolectric's record of
 * started activities, whether LockScreenActivity is launched. Before each test the moment store is
 * refilled, and after it the premium cache is reset, so every test starts as a free user with the
 * same three moments. For a premium user, the captured intent then builds the activity, and its
 * card list is laid out and read back by name.
 */
package com.briverex.itime.ui.lockscreen

import account.AccountManager
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.briverex.itime.R
import com.briverex.itime.api.result.Premium
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Screen-on while the lock-screen view is on: the receiver opens it for premium users only. */
@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun moments() {
        // Empties the box first, so moments from earlier tests add no cards.
        DBBox.momentBox.removeAll()
        listOf("Trip", "Exam", "Old").forEachIndexed { i, n ->
            MomentRepository.saveMoment(Moment().apply {
                // The dates are 10, 11 and 12 days ahead. Only "Old" gets an archive time, which
                // leaves two active moments.
                name = n; solarDate = LocalDate.now().plusDays(10 + i); if (n == "Old") archivedAt = DateTime.now()
            })
        }
    }

    @After
    fun tearDown() {
        // Resetting the premium cache keeps a premium account from one test out of the next.
        AccountManager.cachePremium(null)
        DBBox.close()
    }

    private fun screenOn() = LockScreenBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))

    @Test
    fun screenOnOpensNothingForAFreeUser() {
        screenOn()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun screenOnForAPremiumUserShowsACardPerActiveMoment() {
        AccountManager.cachePremium(Premium().apply { expireAt = DateTime.now().plusDays(30) })
        screenOn()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(LockScreenActivity::class.java.name, started.component!!.className)

        val activity = Robolectric.buildActivity(LockScreenActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Gives the list a fixed 1080 by 1920 layout, since a RecyclerView makes its child views
        // only when it is laid out. The following idle runs any work that the layout posts.
        val cards = activity.findViewById<RecyclerView>(R.id.card_stack_view)!!.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        shadowOf(Looper.getMainLooper()).idle()
        val names = (0 until cards.childCount).map { cards.getChildAt(it).findViewById<TextView>(R.id.tv_name)!!.text.toString() }
        // The names are sorted because only which cards appear is checked, not their order. The
        // archived "Old" must be absent.
        assertEquals(listOf("Exam", "Trip"), names.sorted())
    }
}
