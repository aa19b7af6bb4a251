package com.briverex.itime.api.service

import com.briverex.itime.api.result.Result
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SmsApi {
    /** Sends an SMS code once the picture code [captcha] of [uuid] is right. */
    @FormUrlEncoded
    @POST("sms/code")
    fun getCode(@Field("phone") phone: String, @Field("captcha") captcha: String, @Field("uuid") uuid: String): Call<Result<Any>>

    @FormUrlEncoded
    @POST("sms/send")
    suspend fun getVerifyCode(@Field("phone") phone: String): Result<Any>

    @FormUrlEncoded
    @POST("sms/bind")
    suspend fun bindPhone(@Field("phone") phone: String, @Field("code") code: String): Result<Any>

    @POST("sms/unbind")
    suspend fun unbindPhone(): Result<Any>
}
