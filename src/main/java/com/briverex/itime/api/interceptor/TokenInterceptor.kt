/*
 * Sets two token headers on each outgoing request and sends the rebuilt request down the chain;
 * header() replaces any value already set under the same name.
 */
package com.briverex.itime.api.interceptor

import com.briverex.itime.api.Api
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TokenInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // 获取request
        val request: Request = chain.request()
        // 获取request的创建者builder
        val builder: Request.Builder = request.newBuilder()
        builder.header("token", Api.getAccessToken())
        // A null second token still sends this header, with the literal fallback value.
        builder.header("itime-token", Api.getAccessTokenV2() ?: "default")
        //覆盖旧的request
        builder.method(request.method, request.body)
        return chain.proceed(builder.build())
    }
}
