package com.briverex.itime.api.service

import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.ResultData
import com.briverex.itime.api.result.WebMomentAlert
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AlertApi {
    /** Replaces the account's alerts. */
    @JvmSuppressWildcards
    @POST("alert")
    suspend fun uploadAlerts(@Body alerts: List<WebMomentAlert>): Result<Any>

    @GET("alert")
    suspend fun downloadAlerts(): ResultData<List<WebMomentAlert>>
}
