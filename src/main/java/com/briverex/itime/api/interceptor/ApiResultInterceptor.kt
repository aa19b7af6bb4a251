package com.briverex.itime.api.interceptor

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.briverex.itime.api.Api
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.api.utils.GsonUtil
import java.net.HttpURLConnection
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets.UTF_8
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Reports API and network failures to the listener; a network IOException, or a body that is not
 * the API's JSON, becomes a synthetic JSON response instead of an exception.
 */
class ApiResultInterceptor(val listener: Api.FailureListener? = null) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        try {
            val response: Response = chain.proceed(request)
            // 服务器正常响应
            val body = response.body!!
            // 获取响应字符串
            val source = body.source()
            // Buffers the entire body so it can be parsed here while the caller still reads it
            // later.
            source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
            val buffer = source.buffer
            // 获取到完整响应
            var charset: Charset? = UTF_8
            val contentType: MediaType? = body.contentType()
            if (contentType != null) {
                charset = contentType.charset(UTF_8)
            }
            // Reads from a clone so the original buffer keeps its bytes for the caller.
            val responseBodyString = buffer.clone().readString((charset)!!)
            // A body that is not a JSON object with an integer code throws here and is caught below
            // like a network failure.
            val result: JsonObject = JsonParser.parseString(responseBodyString).asJsonObject
            val code: Int = result.get("code").asInt
            // A nonzero code is reported to the listener, but the response is still returned
            // unchanged.
            if (code != 0) {
                val message: String = result.getAsJsonPrimitive("message").asString
                val resultError = ResultError()
                resultError.message = message
                resultError.code = code
                listener?.onFailure(resultError, true)
            }
            return response
        } catch (e: Exception) {
            val resultError = ResultError()
            resultError.message = e.message
            resultError.code = 1001
            if (e is UnknownHostException) {
                resultError.code = ResultError.UNKNOWN_HOST
            }
            listener?.onFailure(resultError, true)
            // IO异常自定义异常内容
            val result = Result<Any?>()
            result.code = 1001
            result.message = e.message
            val builder = Response.Builder()
            builder.code(HttpURLConnection.HTTP_CREATED)
            builder.request(request)
            builder.protocol(Protocol.HTTP_2)
            builder.message(result.message.orEmpty())
            // 响应参数
            val replyJsonData: String = GsonUtil.getGson().toJson(result)
            // 包装响应体并返回
            builder.body(replyJsonData.toResponseBody(Api.JSON))
            return builder.build()
        }
    }
}
