package com.briverex.itime.api

import com.briverex.itime.api.TestBackend.v1
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.api.service.UserApi as UserService
import com.briverex.itime.api.utils.GsonUtil
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class ApiInterceptorTest {
    private val failures = mutableListOf<ResultError>()

    init {
        TestBackend.server
        Api.failureListener = Api.FailureListener { error, _ -> failures.add(error) }
    }

    @After
    fun reset() {
        Api.failureListener = null
    }

    @Test
    fun aRefusedRequestReachesTheFailureListener() {
        val reply = runBlocking { v1(UserService::class.java).firstBind("13800000009", "000000", "secret1") }
        assertEquals(401, reply.code)
        assertEquals(listOf(401), failures.map { it.code })
    }

    @Test
    fun aDroppedConnectionBecomesCode1001() {
        val socket = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        thread(isDaemon = true) { while (!socket.isClosed) runCatching { socket.accept().close() } }
        val api = Retrofit.Builder().baseUrl("http://127.0.0.1:${socket.localPort}/api/v1/").client(Api.okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson())).build().create(UserService::class.java)
        val reply = runBlocking { api.profile() }
        socket.close()
        assertEquals(1001, reply.code)
        assertEquals(1001, failures.single().code)
    }
}
