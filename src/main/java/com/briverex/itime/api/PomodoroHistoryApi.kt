/*
 * Retrofit suspend endpoints for pomodoro history. A paged fetch defaults to page 1 with size 3000
 * and can filter by updateAt, which is omitted when null. There is also a batch save that posts a
 * list, and a DELETE that takes the id in the URL path.
 */
package com.briverex.itime.api

import com.briverex.itime.api.result.PageResult
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.ResultData
import com.briverex.itime.bean.PomodoroHistory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PomodoroHistoryApi {
    @GET("pomodoro/history")
    suspend fun get(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 3000,
        @Query("updateAt") updateAt: Long? = null,
    ): ResultData<PageResult<PomodoroHistory>>

    @JvmSuppressWildcards
    @POST("pomodoro/history/list")
    suspend fun save(@Body dataList: List<PomodoroHistory>): Result<PomodoroHistory>

    @HTTP(path = "pomodoro/history/{id}", method = "DELETE", hasBody = true)
    suspend fun delete(@Path("id") id: Long): Result<PomodoroHistory>


}
