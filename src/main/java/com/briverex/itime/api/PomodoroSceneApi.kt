/*
 * Retrofit suspend endpoints for pomodoro scenes. A paged fetch defaults to page 1 with size 100,
 * and a batch save posts a list. A DELETE by id returns ResultData rather than Result, and a
 * migrate POST sends no body and returns an untyped Result.
 */
package com.briverex.itime.api

import com.briverex.itime.api.result.PageResult
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.ResultData
import com.briverex.itime.bean.PomodoroScene
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PomodoroSceneApi {
    @GET("pomodoro/scene")
    suspend fun get(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 100,
    ): ResultData<PageResult<PomodoroScene>>


    @JvmSuppressWildcards
    @POST("pomodoro/scene/list")
    suspend fun save(@Body dataList: List<PomodoroScene>): Result<PomodoroScene>


    @HTTP(path = "pomodoro/scene/{id}", method = "DELETE", hasBody = true)
    suspend fun delete(@Path("id") id: Long): ResultData<PomodoroScene>

    @JvmSuppressWildcards
    @POST("pomodoro/scene/migrate")
    suspend fun migrate(): Result<Any>


}
