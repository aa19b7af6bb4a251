package com.briverex.itime.api

import com.briverex.itime.api.result.ResultData
import retrofit2.http.GET
import retrofit2.http.POST

/** The token of the account's calendar (ICS) feed. */
interface ICalendarApi {
    @GET("ics/token")
    suspend fun get(): ResultData<String>

    /** Replaces the token, so the old feed address stops working. */
    @POST("ics/token")
    suspend fun post(): ResultData<String>
}
