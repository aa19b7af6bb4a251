package com.briverex.itime.api.service

import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.User
import com.briverex.itime.api.result.enums.ClientType
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface WeChatApi {
    /** Signs in with a WeChat auth code; an unknown WeChat account gets a new user. */
    @FormUrlEncoded
    @POST("wechat/login")
    suspend fun login(@Field("code") code: String, @Field("clientType") clientType: ClientType): Result<User>

    @POST("wechat/unbind")
    suspend fun unbindWeChat(): Result<Any>
}
