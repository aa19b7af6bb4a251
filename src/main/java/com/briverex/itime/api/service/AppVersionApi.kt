package com.briverex.itime.api.service

import com.briverex.itime.api.result.AppVersion
import com.briverex.itime.api.result.ResultData
import com.briverex.itime.api.result.enums.ClientType
import retrofit2.http.GET
import retrofit2.http.Query

interface AppVersionApi {
    /** Versions newer than [versionCode], newest first. */
    @GET("app/version")
    suspend fun checkUpgrade(@Query("clientType") clientType: ClientType, @Query("versionCode") versionCode: Int): ResultData<List<AppVersion>>
}
