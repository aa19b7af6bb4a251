package com.briverex.itime.ui.account

import account.AccountManager
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import android.view.View
import com.briverex.itime.api.TestBackend
import com.briverex.itime.api.result.enums.ClientType
import com.briverex.itime.api.service.SmsApi
import com.briverex.itime.api.service.UserApi
import com.briverex.itime.api.service.WeChatApi
import com.briverex.itime.ui.account.bind.BindPhoneActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BindPhoneTest {

    @Before
    fun koin() {
        TestBackend.server
        // utilcode's own provider does this on a device (Robolectric creates no providers).
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        stopKoin()
        startKoin { modules(module { single { TestBackend.v1(UserApi::class.java) }; single { TestBackend.v1(SmsApi::class.java) } }) }
    }

    @After
    fun stop() = stopKoin()

    private fun waitFor(what: () -> Boolean) {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(10)
        }
        assertTrue(what())
    }

    @Test
    fun aWeChatAccountSetsItsPasswordOnTheFirstPhoneBind() {
        val user = runBlocking { TestBackend.v1(WeChatApi::class.java).login("bind-test", ClientType.ANDROID) }.data[0]
        AccountManager.setUser(user)
        val activity = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        val b = activity.mBinding
        assertEquals(View.VISIBLE, b.llPassword.visibility)
        b.etPhone.setText("13900139001")
        b.btnCode.performClick()
        waitFor { TestBackend.server.lastSmsCode("13900139001") != null }
        b.etCode.setText(TestBackend.server.lastSmsCode("13900139001"))
        b.etPassword.setText("secret1")
        b.etConfirmPassword.setText("secret1")
        b.btnBind.performClick()
        waitFor { activity.isFinishing }
        assertEquals("13900139001", runBlocking { TestBackend.v1(UserApi::class.java).profile() }.data[0].phone)
    }
}
