package com.briverex.itime.api.service

import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.ResultData
import com.briverex.itime.api.result.WebLabel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface LabelApi {
    /** Replaces the account's labels. */
    @JvmSuppressWildcards
    @POST("label")
    suspend fun uploadLabels(@Body labels: List<WebLabel>): ResultData<Any>

    @GET("label")
    suspend fun downloadLabels(): Result<WebLabel>
}
