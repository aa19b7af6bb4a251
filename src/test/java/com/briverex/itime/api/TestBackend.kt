package com.briverex.itime.api

import account.AccountManager
import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.briverex.itime.api.result.User
import com.briverex.itime.api.result.enums.ClientType
import com.briverex.itime.api.service.UserApi
import com.briverex.itime.api.utils.GsonUtil
import com.briverex.itime.bean.model.UserModel
import com.briverex.itime.backend.BackendServer
import com.briverex.itime.util.RetrofitClient
import config.ServerConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** One backend stand-in for the tests; the app's server setting points at it before any API is built. */
object TestBackend {
    val server: BackendServer by lazy { BackendServer.start().also { System.setProperty(ServerConfig.PROPERTY, it.url) } }

    /** Runs the main looper until [what] holds, [tries] times 10 ms at most (15 s: a full run's load slows it), then asserts it. */
    fun waitFor(tries: Int = 1500, what: () -> Boolean) {
        repeat(tries) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(what())
    }

    /** A v1 service built as the app's Koin module builds it. */
    fun <T> v1(service: Class<T>): T = Retrofit.Builder().baseUrl(server.url + "/api/v1/").client(Api.okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson())).build().create(service)

    /** Asks for an SMS code as the register screen does: a picture code first, read off by the user. */
    fun smsCode(phone: String): String {
        val captcha = runBlocking { RetrofitClient.createService(CaptchaApi::class.java).get() }.data
        RetrofitClient.createService(SmsApi::class.java).getCode(phone, server.captchaCode(captcha.uuid)!!, captcha.uuid).execute()
        return server.lastSmsCode(phone)!!
    }

    /** Opens the activity the app last started, as Android would (e.g. WXEntryActivity with the stand-in WeChat's answer). */
    fun openStarted(): Activity = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity.let {
        Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it).setup().get()
    }

    /** Registers [phone] and signs the app in as that account, as the login screen's saveUser does. */
    fun signUp(phone: String, password: String = "secret1"): User {
        val result = runBlocking { v1(UserApi::class.java).register(phone, smsCode(phone), password, ClientType.ANDROID) }
        return result.data[0].also { AccountManager.setUser(it); GlobalContext.getOrNull()?.getOrNull<UserModel>()?.updateUser(it, false) }
    }
}
