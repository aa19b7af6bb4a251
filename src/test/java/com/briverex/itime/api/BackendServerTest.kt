/*
 * Runs account, SMS, moment and premium flows against the in-process BackendServer through the
 * app's own API classes and RetrofitClient. start() touches the lazy server before each test so
 * its URL is set. login() turns the callback-based UserApi.login into a blocking call: the
 * callback puts either the user list or the error into a queue, and the test waits up to 10
 * seconds for it.
 */
package com.briverex.itime.api

import account.AccountManager
import androidx.test.core.app.ApplicationProvider
import com.briverex.itime.api.TestBackend.server
import com.briverex.itime.api.TestBackend.v1
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.api.result.User
import com.briverex.itime.api.result.WebMoment
import com.briverex.itime.api.result.enums.ClientType
import com.briverex.itime.api.service.MomentApi
import com.briverex.itime.api.service.PremiumApi
import com.briverex.itime.api.service.UserApi as UserService
import com.briverex.itime.util.RetrofitClient
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendServerTest {

    @Before
    fun start() {
        server
    }

    /** Signs in as the password screen does; the reply is the user list or the error. */
    private fun login(phone: String, password: String): Any {
        val reply = LinkedBlockingQueue<Any>()
        UserApi().login(ApplicationProvider.getApplicationContext(), phone, password, object : Api.ResultsCallback<User> {
            override fun onSuccess(result: List<User>?) = reply.put(result!!)
            override fun onFailure(error: ResultError?) = reply.put(error!!)
        })
        // If no reply arrives within 10 seconds, poll returns null and the !! fails the test.
        return reply.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun registerThenLoginWithThePasswordOnly() {
        val user = TestBackend.signUp("13800000001", "secret1")
        assertTrue(user.accessToken!!.isNotEmpty())
        // The reply is an untyped list, so filterIsInstance picks out the User before comparing
        // ids.
        assertEquals(user.id, (login("13800000001", "secret1") as List<*>).filterIsInstance<User>().single().id)
        // A wrong password comes back as a ResultError with code 400.
        assertEquals(400, (login("13800000001", "wrong-password") as ResultError).code)
    }

    @Test
    fun wrongPictureCodeSendsNoSms() {
        val captcha = runBlocking { RetrofitClient.createService(CaptchaApi::class.java).get() }.data
        // A picture code of question marks does not match the captcha, so the backend refuses with
        // 400 and records no SMS for the phone.
        val reply = RetrofitClient.createService(SmsApi::class.java).getCode("13800000002", "????", captcha.uuid).execute().body()!!
        assertEquals(400, reply.code)
        assertNull(server.lastSmsCode("13800000002"))
        // With no SMS sent, registering with any SMS code is refused as well.
        val register = runBlocking { v1(UserService::class.java).register("13800000002", "000000", "secret1", ClientType.ANDROID) }
        assertEquals(400, register.code)
    }

    @Test
    fun accountCallsNeedAToken() {
        // Logout removes the token, so the moment call is refused with 401.
        AccountManager.logout()
        assertEquals(401, runBlocking { v1(MomentApi::class.java).getMoments() }.code)
    }

    @Test
    fun momentsRoundTripAndStayWithTheirOwner() {
        TestBackend.signUp("13800000003")
        val moment = WebMoment().apply { uuid = "m-1"; name = "Trip"; solarDate = LocalDate(2030, 5, 1) }
        val api = v1(MomentApi::class.java)
        assertTrue(runBlocking { api.uploadMoments(listOf(moment)) }.isOK())
        val back = runBlocking { api.getMoments() }.data.single()
        assertEquals("Trip", back.name)
        assertEquals(LocalDate(2030, 5, 1), back.solarDate)

        // Signing up a second phone switches the app's token to that account.
        TestBackend.signUp("13800000004")
        val refused = runBlocking { api.uploadMoments(listOf(moment)) }
        // Uploading a uuid owned by the first account is refused with 403, and the refused moments
        // come back in data.
        assertEquals(403, refused.code)
        assertEquals("m-1", refused.data.single().uuid)
        // The second account does not see the first account's moments.
        assertTrue(runBlocking { api.getMoments() }.data.isEmpty())
    }

    @Test
    fun anOrderLeavesTheAccountUnpaidUntilThePaymentArrives() {
        TestBackend.signUp("13800000005")
        val premiumApi = v1(PremiumApi::class.java)
        val plan = runBlocking { premiumApi.getPremiumPlans() }.data.first()
        val order = runBlocking { v1(AlipayApi::class.java).unifiedOrder(plan.id) }.data
        // Before payment the premium info holds no active membership.
        AccountManager.cachePremium(runBlocking { premiumApi.getPremiumInfo() }.data.firstOrNull())
        assertFalse(AccountManager.isPremium())

        // The order string carries out_trade_no, and paying that number on the server completes
        // the order.
        server.pay(Regex("out_trade_no=(\\w+)").find(order)!!.groupValues[1])
        AccountManager.cachePremium(runBlocking { premiumApi.getPremiumInfo() }.data.firstOrNull())
        assertTrue(AccountManager.isPremium())
        // After payment the cached membership is premium and points to its plan.
        assertNotNull(AccountManager.premium!!.premiumPlan)
    }
}
