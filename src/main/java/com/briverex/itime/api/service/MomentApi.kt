package com.briverex.itime.api.service

import com.briverex.itime.api.result.BindType
import com.briverex.itime.api.result.PublicMoment
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.WebMoment
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST

interface MomentApi {
    @GET("moment")
    suspend fun getMoments(): Result<WebMoment>

    /** Saves by uuid; moments whose uuid another account owns come back in data with code 403. */
    @JvmSuppressWildcards
    @POST("moment")
    suspend fun uploadMoments(@Body moments: List<WebMoment>): Result<WebMoment>

    @JvmSuppressWildcards
    @HTTP(path = "moment", method = "DELETE", hasBody = true)
    suspend fun delete(@Body moments: List<WebMoment>): Result<Any>

    @GET("moment/public")
    suspend fun getPublicMoments(): Result<PublicMoment>

    @GET("user/bind")
    suspend fun getBindTypesList(): Result<BindType>
}
