/*
 * Holds one Retrofit instance for the version 2 API, built on first access from the server URL,
 * the shared clientV2 HTTP client and the app's Gson converter, and creates service interfaces
 * from it.
 */
package com.briverex.itime.util

import com.briverex.itime.api.Api
import com.briverex.itime.api.utils.GsonUtil
import config.ServerConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * The server URL is read once, so later ServerConfig changes do not reach this client, and the
     * trailing slash meets Retrofit's rule for base URLs.
     */
    val BASE_URL = ServerConfig.getInstance().getServerUrl() + "/api/v2/"
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(Api.clientV2)
        .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
        .build()

    fun <T : Any> createService(service: Class<T>): T {
        return retrofit.create(service)
    }

    fun getRetrofit(): Retrofit {
        return retrofit
    }
}
