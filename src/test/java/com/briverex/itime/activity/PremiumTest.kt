/*
 * Robolectric tests of PremiumActivity against TestBackend. They cover loading the server's three
 * plans, the status line for a new user and for a logged-out one, a retry after an offline tap,
 * and a purchase that turns into premium only once its order is paid. Each signed-up test uses its
 * own phone number. waitFor moves the main looper's clock and sleeps between checks so that
 * background network work can finish, and it fails once its attempts run out.
 */
package com.briverex.itime.activity

import account.AccountManager
import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import com.briverex.itime.api.AlipayApi
import com.briverex.itime.api.TestBackend
import com.briverex.itime.api.result.PremiumPlan
import com.briverex.itime.api.service.PremiumApi
import com.briverex.itime.db.DBBox
import com.briverex.itime.ui.account.login.LoginActivity
import com.briverex.itime.util.TimeUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = Utils.init(context)

    @After
    fun closeStore() = DBBox.close()

    /**
     * Each round advances the looper's clock by 100 ms so delayed posts run, and sleeps 10 ms of
     * real time for background threads. After 500 rounds it asserts, so a condition that never
     * holds fails the test.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (what()) return
            Thread.sleep(10)
        }
        assertTrue(what())
    }

    /** Opens the page and waits for the server's plans. */
    private fun open() = Robolectric.buildActivity(PremiumActivity::class.java).setup().get().also { activity ->
        waitFor { activity.requireViewById<RecyclerView>(R.id.rv_plans).adapter!!.itemCount == 3 }
    }

    private fun PremiumActivity.info() = requireViewById<TextView>(R.id.tv_info).text.toString()

    @Test
    fun aNewUserSeesTheServersPlansAndTheFreeStatus() {
        TestBackend.signUp("13400134001")
        val activity = open()
        // The adapter is cast to read its data list; each item is a PremiumPlan.
        val contents = (activity.requireViewById<RecyclerView>(R.id.rv_plans).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>)
            .data.map { (it as PremiumPlan).content }
        assertEquals(listOf("Premium for a month", "Premium for a year", "Premium for life"), contents)
        waitFor { activity.info() == context.getString(R.string.free_version) }
    }

    @Test
    fun buyingWhileLoggedOutOpensLogin() {
        AccountManager.logout()
        val activity = open()
        // The logged-out status is shown on the first frame, with no waiting.
        assertEquals(context.getString(R.string.not_logged_in), activity.info())
        activity.requireViewById<android.view.View>(R.id.btn_upgrade).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun upgradeTappedOfflineWithNoPlansLoadsThemOnceOnline() {
        TestBackend.signUp("13400134003")
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val network = shadowOf(connectivity)
        // The current network is kept so it can be put back after the offline tap.
        val online = connectivity.activeNetworkInfo
        network.setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        val upgrade = activity.requireViewById<android.view.View>(R.id.btn_upgrade)
        // This first tap happens with no active network, so no plans are loaded.
        upgrade.performClick()
        network.setActiveNetworkInfo(online)
        // The second tap, back online, is what loads the three plans.
        upgrade.performClick()
        waitFor { activity.requireViewById<RecyclerView>(R.id.rv_plans).adapter!!.itemCount == 3 }
    }

    @Test
    fun aPurchaseStaysUnpaidUntilThePaymentArrives() {
        TestBackend.signUp("13400134002")
        val activity = open()
        activity.requireViewById<android.view.View>(R.id.btn_upgrade).performClick()
        waitFor { org.robolectric.shadows.ShadowToast.getLatestToast() != null }
        // After the tap there is still no premium record on the server and none locally.
        assertTrue(runBlocking { TestBackend.v1(PremiumApi::class.java).getPremiumInfo() }.data.isEmpty())
        assertFalse(AccountManager.isPremium())

        // Creates order 1 on the server; its out_trade_no is taken from the returned order string
        // and paid through the test server.
        val order = runBlocking { TestBackend.v1(AlipayApi::class.java).unifiedOrder(1L) }.data
        TestBackend.server.pay(Regex("out_trade_no=(\\w+)").find(order)!!.groupValues[1])
        // A fresh screen reads the account again after payment.
        val again = open()
        waitFor { AccountManager.isPremium() }
        val until = TimeUtils.formatDate(AccountManager.premium!!.expireAt)
        // The status text includes the expiry date formatted the same way.
        waitFor { again.info() == context.getString(R.string.have_purchased, until) }
    }
}
