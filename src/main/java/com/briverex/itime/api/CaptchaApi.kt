package com.briverex.itime.api

import com.briverex.itime.api.result.ResultData
import retrofit2.http.GET

interface CaptchaApi {
    /** A new picture code: a base64 PNG and the uuid to send back with what the user read. */
    @GET("captcha")
    suspend fun get(): ResultData<CaptchaResponse>
}
