/*
 * Declares the account endpoints as a Retrofit service. Each suspend function is one HTTP request,
 * with a path relative to the base URL of whatever Retrofit instance creates the service. Each
 * reply is decoded into Result or ResultData. Form calls send their arguments as url-encoded
 * fields under the given keys, and the shown code needs no particular order of calls.
 */
package com.briverex.itime.api.service

import com.briverex.itime.api.result.BindType
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.ResultData
import com.briverex.itime.api.result.User
import com.briverex.itime.api.result.enums.ClientType
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface UserApi {
    /** [captcha] is the SMS code sent to [phone]. */
    @FormUrlEncoded
    @POST("user/register")
    suspend fun register(
        @Field("phone") phone: String, @Field("captcha") captcha: String,
        @Field("password") password: String, @Field("clientType") clientType: ClientType
    ): Result<User>

    @GET("user/profile")
    suspend fun profile(): Result<User>

    /**
     * Sends the same request as profile and returns the same type, so callers may use either one.
     */
    @GET("user/profile")
    suspend fun getProfile(): Result<User>

    @GET("user/bind")
    suspend fun getBindInfo(): Result<BindType>

    @FormUrlEncoded
    @POST("user/nick")
    suspend fun updateNick(@Field("nick") nick: String): ResultData<Any>

    /**
     * The caller supplies the complete request body, including its content type.
     */
    @POST("user/avatar")
    suspend fun uploadAvatar(@Body file: RequestBody): Result<User>

    @FormUrlEncoded
    @POST("user/password")
    suspend fun updatePassword(@Field("oldPassword") oldPassword: String, @Field("password") password: String): Result<Any>

    /** Binds a phone to an account that has none yet and sets its password. */
    @FormUrlEncoded
    @POST("user/bind/phone")
    suspend fun firstBind(@Field("phone") phone: String, @Field("code") code: String, @Field("password") password: String): Result<Any>

    @POST("user/logout")
    suspend fun logout(): Result<Any>

    @DELETE("user")
    suspend fun deleteAccount(): Result<Any>
}
