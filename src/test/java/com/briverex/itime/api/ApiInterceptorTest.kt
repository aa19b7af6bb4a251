/*
 * Checks that the app's OkHttp client turns server refusals, dropped connections, HTML error pages
 * and IOExceptions without a message into ResultError codes. A 401 passes through, and the other
 * cases become 1001. Every error must also reach Api.failureListener. The init block starts the
 * test backend and installs a listener that collects errors into failures, and reset() removes
 * that listener after each test. api() builds a UserService for any local port on top of the app's
 * client.
 */
package com.briverex.itime.api

import com.briverex.itime.api.TestBackend.v1
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.api.service.UserApi as UserService
import com.briverex.itime.api.utils.GsonUtil
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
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
        // Touching the lazy server starts it and sets the server property before any API is built.
        TestBackend.server
        Api.failureListener = Api.FailureListener { error, _ -> failures.add(error) }
    }

    @After
    fun reset() {
        Api.failureListener = null
    }

    @Test
    fun aRefusedRequestReachesTheFailureListener() {
        // The backend refuses this bind with 401, and the listener receives exactly that one
        // error.
        val reply = runBlocking { v1(UserService::class.java).firstBind("13800000009", "000000", "secret1") }
        assertEquals(401, reply.code)
        assertEquals(listOf(401), failures.map { it.code })
    }

    private fun api(port: Int, client: OkHttpClient = Api.okHttpClient) = Retrofit.Builder().baseUrl("http://127.0.0.1:$port/api/v1/").client(client)
        .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson())).build().create(UserService::class.java)

    @Test
    fun aDroppedConnectionBecomesCode1001() {
        // Port 0 picks a free port.
        val socket = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        // Each connection is accepted and closed at once, so the request gets no response at all.
        // runCatching absorbs the exception that accept throws once the socket is closed, and the
        // loop then ends.
        thread(isDaemon = true) { while (!socket.isClosed) runCatching { socket.accept().close() } }
        val reply = runBlocking { api(socket.localPort).profile() }
        socket.close()
        assertEquals(1001, reply.code)
        assertEquals(1001, failures.single().code)
    }

    @Test
    fun anHtmlErrorPageOrAnIOExceptionWithoutMessageBecomesCode1001() {
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        proxy.createContext("/") { exchange ->
            val page = "<html><body>502 Bad Gateway</body></html>".toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/html")
            // A 502 reply with an HTML body rather than the JSON the converter expects.
            exchange.sendResponseHeaders(502, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        proxy.start()
        val page = runBlocking { api(proxy.address.port).profile() }
        proxy.stop(0)
        // Port 1 is never contacted because the added interceptor throws first, with an
        // IOException that has a null message.
        val noMessage = runBlocking { api(1, Api.okHttpClient.newBuilder().addInterceptor { throw IOException() }.build()).profile() }
        assertEquals(listOf(1001, 1001), listOf(page.code, noMessage.code))
        // Both failures reach the listener, in the order the calls were made.
        assertEquals(listOf(1001, 1001), failures.map { it.code })
    }
}
