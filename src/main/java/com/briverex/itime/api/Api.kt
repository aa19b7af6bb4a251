package com.briverex.itime.api

import account.AccountManager
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.briverex.itime.api.interceptor.ApiResultInterceptor
import com.briverex.itime.api.interceptor.TokenInterceptor
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.api.utils.GsonUtil
import config.ServerConfig
import java.io.File
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The HTTP clients every API shares (token header, failures to [failureListener]) and the callback types. */
open class Api {

    fun interface FailureListener {
        fun onFailure(error: ResultError, toast: Boolean)
    }

    interface ResultCallback<T> {
        fun onSuccess(result: T)
        fun onFailure(error: ResultError)
    }

    interface ResultsCallback<T> {
        fun onSuccess(result: List<T>?)
        fun onFailure(error: ResultError?)
    }

    interface BatchResultsCallback<T> {
        fun onProgress(currentProgress: Int, totalProgress: Int, item: T)
        fun onFailure(index: Int, error: ResultError)
        fun onFinish()
    }

    companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()

        var failureListener: FailureListener? = null

        /** Base of the v1 endpoints that the callback-style classes (UserApi, OssApi) call; set by [init]. */
        private var baseUrl: String? = null

        fun init(context: Context, baseUrl: String, appKey: String, appSecret: String, listener: FailureListener) {
            this.baseUrl = baseUrl
            failureListener = listener
        }

        private fun client(cache: Cache? = null) = OkHttpClient.Builder()
            .addInterceptor(ApiResultInterceptor { error, toast -> failureListener?.onFailure(error, toast) })
            .addInterceptor(TokenInterceptor())
            .cache(cache)
            .build()

        val okHttpClient: OkHttpClient by lazy { client() }
        val clientV2: OkHttpClient by lazy { client() }
        val cacheRetrofitClient: OkHttpClient by lazy { client(Cache(File(Utils.getApp().cacheDir, "api"), 10L shl 20)) }

        /** A Retrofit on the v1 base [init] set. */
        internal fun retrofit(): Retrofit =
            Retrofit.Builder().baseUrl(baseUrl ?: (ServerConfig.getInstance().getServerUrl() + "/api/v1/")).client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson())).build()

        fun getAccessToken(): String = getAccessTokenV2() ?: ""

        fun getAccessTokenV2(): String? = AccountManager.currentUser?.accessToken

        /** Hands a reply to [callback]: its data on code 0, else the server's code and message. */
        internal fun <T> callback(callback: ResultsCallback<T>) = object : Callback<Result<T>> {
            override fun onResponse(call: Call<Result<T>>, response: Response<Result<T>>) {
                val body = response.body()
                if (body != null && body.isOK()) callback.onSuccess(body.data)
                else callback.onFailure(ResultError().apply {
                    code = body?.code ?: response.code()
                    message = body?.message ?: response.message()
                })
            }

            override fun onFailure(call: Call<Result<T>>, t: Throwable) {
                callback.onFailure(ResultError().apply { code = ResultError.CODE_FAIL; message = t.message; exception = t })
            }
        }
    }
}
