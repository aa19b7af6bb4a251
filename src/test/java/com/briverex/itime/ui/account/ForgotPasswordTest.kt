/*
 * Drives ForgotActivity against TestBackend. fill() types the phone, asks for an SMS code, types
 * the code the server recorded plus two passwords, and submits. A reset is checked by logging in
 * through UserApi: the new password must work and the old one must not. A mismatch must show a
 * toast, keep the screen open and leave the old password working.
 */
package com.briverex.itime.ui.account

import account.AccountManager
import android.app.Application
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import com.briverex.itime.api.TestBackend
import com.briverex.itime.api.TestBackend.waitFor
import com.briverex.itime.api.Api
import com.briverex.itime.api.UserApi
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.api.result.User
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import com.briverex.itime.db.DBBox
import com.briverex.itime.ui.account.forgot.ForgotActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {

    @Before
    fun setUp() = Utils.init(ApplicationProvider.getApplicationContext<Application>())

    @After
    fun closeStore() = DBBox.close()

    /**
     * Each input is an included layout whose EditText has the id edit_text; requireViewById throws
     * if either view is absent.
     */
    private fun ForgotActivity.field(include: Int) = requireViewById<android.view.View>(include).requireViewById<EditText>(R.id.edit_text)

    /**
     * Turns the callback into a Boolean through a blocking queue; poll waits up to 10 s and
     * returns null on timeout, which !! turns into an exception.
     */
    private fun passwordWorks(phone: String, password: String): Boolean {
        val reply = LinkedBlockingQueue<Boolean>()
        UserApi().login(ApplicationProvider.getApplicationContext(), phone, password, object : Api.ResultsCallback<User> {
            override fun onSuccess(result: List<User>?) = reply.put(true)
            override fun onFailure(error: ResultError?) = reply.put(false)
        })
        return reply.poll(10, TimeUnit.SECONDS)!!
    }

    private fun fill(activity: ForgotActivity, phone: String, password: String, confirm: String) = activity.run {
        field(R.id.account_input).setText(phone)
        // The send-code button sits inside the code input's layout.
        val send = requireViewById<android.view.View>(R.id.code_input).requireViewById<android.view.View>(R.id.tv_send_code)
        send.performClick()
        // The button counts down once the server has sent this code (its toast comes first).
        waitFor { !send.isEnabled }
        // Reads the code the test server last recorded for this number.
        field(R.id.code_input).setText(TestBackend.server.lastSmsCode(phone))
        field(R.id.new_password_input).setText(password)
        field(R.id.confirm_password_input).setText(confirm)
        requireViewById<android.view.View>(R.id.submit_text).performClick()
    }

    /**
     * Depth-first: a TextView gives its own text, a group gives the first text found among its
     * children, and any other view gives null.
     */
    private fun text(v: android.view.View): String? = (v as? android.widget.TextView)?.text?.toString()
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { text(g.getChildAt(it)) } }

    @Test
    fun theSmsCodeSetsANewPasswordThatSignsIn() {
        TestBackend.signUp("13600136001", "secret1")
        // Logged out, so the reset is done as a signed-out user would do it.
        AccountManager.logout()
        val activity = Robolectric.buildActivity(ForgotActivity::class.java).setup().get()
        fill(activity, "13600136001", "newpass1", "newpass1")
        waitFor { activity.isFinishing }
        assertTrue(passwordWorks("13600136001", "newpass1"))
        // The old password must now be refused.
        assertFalse(passwordWorks("13600136001", "secret1"))
    }

    @Test
    fun mismatchedPasswordsAreRefusedBeforeAnyRequest() {
        TestBackend.signUp("13600136002", "secret1")
        val activity = Robolectric.buildActivity(ForgotActivity::class.java).setup().get()
        fill(activity, "13600136002", "newpass1", "newpass2")
        shadowOf(Looper.getMainLooper()).idle()
        // The toast text is read directly or, failing that, from its custom view; the expected
        // string is compared as is.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast() ?: text(ShadowToast.getLatestToast().view!!))
        assertFalse(activity.isFinishing)
        assertTrue(passwordWorks("13600136002", "secret1"))
        // A code was still sent; only the reset itself was held back.
        assertTrue(TestBackend.server.lastSmsCode("13600136002") != null)
    }
}
