package com.briverex.itime.api

import android.app.Activity
import android.content.Context
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.User
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The account calls with callbacks (login, SMS code, password reset, WeChat bind). */
class UserApi {

    private interface Calls {
        @FormUrlEncoded
        @POST("user/login")
        fun login(@Field("phone") phone: String?, @Field("password") password: String?): Call<Result<User>>

        @FormUrlEncoded
        @POST("user/login/sms")
        fun smsLogin(@Field("phone") phone: String?, @Field("code") code: String?): Call<Result<User>>

        @FormUrlEncoded
        @POST("sms/send")
        fun getVerifyCode(@Field("phone") phone: String?): Call<Result<Any>>

        @FormUrlEncoded
        @POST("user/password/reset")
        fun resetPassword(
            @Field("phone") phone: String?, @Field("password") password: String?, @Field("code") code: String?
        ): Call<Result<User>>

        @FormUrlEncoded
        @POST("wechat/bind")
        fun bindWechat(@Field("code") code: String?): Call<Result<User>>
    }

    private val calls = Api.retrofit().create(Calls::class.java)

    fun login(context: Context, phone: String?, password: String?, callback: Api.ResultsCallback<User>) =
        calls.login(phone, password).enqueue(Api.callback(callback))

    fun smsLogin(context: Context, phone: String?, code: String?, callback: Api.ResultsCallback<User>) =
        calls.smsLogin(phone, code).enqueue(Api.callback(callback))

    fun getVerifyCode(context: Context, phone: String?, callback: Api.ResultsCallback<Any>) =
        calls.getVerifyCode(phone).enqueue(Api.callback(callback))

    fun resetPassword(context: Context, phone: String?, password: String?, code: String?, callback: Api.ResultsCallback<User>) =
        calls.resetPassword(phone, password, code).enqueue(Api.callback(callback))

    fun bindWechat(activity: Activity, code: String?, callback: Api.ResultsCallback<User>) =
        calls.bindWechat(code).enqueue(Api.callback(callback))

    companion object {
        private val shared by lazy { UserApi() }

        fun getInstance(): UserApi = shared
    }
}
