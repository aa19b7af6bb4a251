/*
 * Exercises sign-in flows against TestBackend. It covers registering with a captcha and an SMS
 * code and then signing in by password, and WeChat sign-in from MainActivity's header twice
 * reaching the same account. It also covers a wrong password and an empty phone each refused with
 * a toast, and a phone set from code hiding the Compose placeholder. login() builds LoginActivity
 * and submits through its loginViewModel. toastText() reads the latest toast's text, whether it is
 * set directly or held in a custom view.
 */
package com.briverex.itime.ui.account

import account.AccountManager
import android.app.Application
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import com.briverex.itime.activity.MainActivity
import com.briverex.itime.api.result.User
import com.briverex.itime.api.TestBackend
import com.briverex.itime.runComposeFrames
import com.briverex.itime.semanticsNodes
import com.briverex.itime.ui.account.login.LoginActivity
import com.briverex.itime.viewmodel.CaptchaViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private fun waitFor(what: () -> Boolean) = TestBackend.waitFor(2000, what)

    /**
     * Sets phone and password on the view model and calls login() without touching the UI.
     */
    private fun login(phone: String, password: String) = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also {
        it.loginViewModel.phone.value = phone
        it.loginViewModel.password.value = password
        it.loginViewModel.login()
    }

    @Test
    fun registerWithThePrintedSmsCodeThenSignInWithThePassword() {
        val phone = "13800138001"
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.page.intValue = 2
        // A separate CaptchaViewModel fetches a captcha; the wait is for both its uuid and its
        // value.
        val captcha = CaptchaViewModel()
        waitFor { captcha.uuid != null && captcha.captcha.value != null }
        val vm = activity.registerViewModel
        var sent: Boolean? = null
        // Reads the captcha answer for that uuid from the test server, and the callback records
        // whether the code was sent.
        vm.sendCode(phone, TestBackend.server.captchaCode(captcha.uuid!!)!!, captcha.uuid!!) { sent = it }
        waitFor { sent != null }
        assertTrue(sent!!)
        vm.phone.value = phone
        // The SMS code the server recorded goes into the view model's captcha field.
        vm.captcha.value = TestBackend.server.lastSmsCode(phone)
        vm.password.value = "secret1"
        vm.confirmPassword.value = "secret1"
        vm.submit()
        waitFor { vm.registerSuccess.value == true }
        assertTrue(AccountManager.isLoggedIn)
        assertEquals(phone, AccountManager.currentUser!!.phone)

        AccountManager.logout()
        val again = login(phone, "secret1")
        waitFor { AccountManager.isLoggedIn }
        // A successful password sign-in also finishes the activity.
        waitFor { again.isFinishing }
    }

    @Test
    @Config(qualifiers = "zh")
    fun weChatFromTheHomeHeaderSignsInAShownUserAndTwiceTheSameAccount() {
        Utils.init(ApplicationProvider.getApplicationContext<Application>()) // utilcode's own provider does this on a device
        // The header's nick view is tapped to start WeChat sign-in.
        val nick = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<TextView>(R.id.tv_nick)!!
        fun signIn(): User {
            nick.performClick()
            val answer = TestBackend.openStarted()
            // Waits for both the sign-in and the started activity to finish.
            waitFor { AccountManager.isLoggedIn && answer.isFinishing }
            return AccountManager.currentUser!!
        }
        val user = signIn()
        // Once signed in, the header shows the user's nick.
        waitFor { nick.text == user.nick }
        AccountManager.logout()
        // Signing in a second time must give the same user id.
        assertEquals(user.id, signIn().id)
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheServersMessage() {
        TestBackend.signUp("13800138002", "secret1")
        AccountManager.logout()
        val activity = login("13800138002", "wrong")
        // Waits until any toast appears before comparing its text.
        waitFor { toastText() != null }
        assertEquals("Wrong phone or password", toastText())
        assertFalse(AccountManager.isLoggedIn)
        assertFalse(activity.isFinishing)
    }

    private fun toastText(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        // Falls back to searching the toast's custom view when it has no direct text.
        return ShadowToast.getTextOfLatestToast() ?: (toast.view as? android.view.ViewGroup)?.let { findText(it) }
    }

    /**
     * Depth-first, returning the first TextView's text and null when none is found.
     */
    private fun findText(v: android.view.View): String? = when (v) {
        is android.widget.TextView -> v.text.toString()
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun anEmptyPhoneIsRefusedBeforeAnyRequest() {
        // An empty phone with a valid-looking password must be refused with a toast and leave the
        // user logged out.
        login("", "secret1")
        waitFor { toastText() != null }
        assertEquals("Enter a valid phone number", toastText())
        assertFalse(AccountManager.isLoggedIn)
    }

    @Test
    fun aPhoneFilledInFromOutsideHidesThePlaceholder() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val hint = activity.getString(R.string.enter_phone)
        // True while any semantics node's Text contains the placeholder string.
        fun hintShown() = activity.window.decorView.semanticsNodes().any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == hint } == true }
        // runComposeFrames advances Compose so that its semantics nodes exist before they are
        // read.
        waitFor { runComposeFrames(); hintShown() }
        // Setting the phone from code, not by typing, must still hide the placeholder after the
        // next frames.
        activity.loginViewModel.phone.value = "13800138001"
        runComposeFrames()
        assertFalse(hintShown())
    }
}
