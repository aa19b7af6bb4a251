/*
 * Signs in through WeChat from LoginActivity against TestBackend, then opens ProfileActivity and
 * taps its bind-phone entry. It binds a phone with an SMS code and a password, logs out, and signs
 * in by that phone and password. The test passes only if the same user id comes back.
 */
package com.briverex.itime.ui.account

import account.AccountManager
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import android.view.View
import com.briverex.itime.MyApplication
import com.briverex.itime.api.TestBackend
import com.briverex.itime.ui.account.bind.BindPhoneActivity
import com.briverex.itime.ui.account.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BindPhoneTest {

    @Before
    fun init() = Utils.init(ApplicationProvider.getApplicationContext<Application>()) // utilcode's own provider does this on a device

    /**
     * Every wait in this test goes through TestBackend.waitFor with a limit of 2000.
     */
    private fun waitFor(what: () -> Boolean) = TestBackend.waitFor(2000, what)

    @Test
    fun aWeChatAccountBindsAPhoneWithAPasswordThenSignsInWithIt() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        MyApplication.instance.sendRequest(login) // its "Sign in with WeChat"
        TestBackend.openStarted()
        waitFor { login.isFinishing }
        // Kept so the later password sign-in can be compared by user id.
        val user = AccountManager.currentUser!!
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Waits until the WeChat unbind entry shows before tapping bind phone.
        waitFor { profile.mBinding.tvUnbindWechat.visibility == View.VISIBLE }
        profile.mBinding.llBindPhone.performClick()
        // openStarted returns the started activity; the cast fails if it is not the bind-phone
        // screen.
        val activity = TestBackend.openStarted() as BindPhoneActivity
        val b = activity.mBinding
        assertEquals(View.VISIBLE, b.llPassword.visibility)
        b.etPhone.setText("13900139001")
        b.btnCode.performClick()
        // Waits until the server has recorded a code for the number, then types that code.
        waitFor { TestBackend.server.lastSmsCode("13900139001") != null }
        b.etCode.setText(TestBackend.server.lastSmsCode("13900139001"))
        b.etPassword.setText("secret1")
        b.etConfirmPassword.setText("secret1")
        b.btnBind.performClick()
        waitFor { activity.isFinishing }
        AccountManager.logout()
        // Signs in through the view model directly with the new phone and password.
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().loginViewModel.apply { phone.value = "13900139001"; password.value = "secret1" }.login()
        waitFor { AccountManager.isLoggedIn }
        assertEquals(user.id, AccountManager.currentUser!!.id)
    }
}
