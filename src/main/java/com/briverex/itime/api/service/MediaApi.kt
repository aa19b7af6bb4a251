package com.briverex.itime.api.service

import com.briverex.itime.api.result.Media
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.enums.MediaRatio
import com.briverex.itime.api.result.enums.MediaType
import retrofit2.http.GET
import retrofit2.http.Query

interface MediaApi {
    @GET("media")
    suspend fun getMedia(@Query("type") type: MediaType, @Query("ratio") ratio: MediaRatio): Result<Media>
}
