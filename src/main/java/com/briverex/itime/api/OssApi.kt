package com.briverex.itime.api

import android.content.Context
import com.briverex.itime.api.oss.OssFile
import com.briverex.itime.api.result.ResultData
import com.briverex.itime.api.result.ResultError
import kotlin.concurrent.thread
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Uploads files to the server's file storage; the reply is the file's url. */
class OssApi {

    private interface Calls {
        @POST("oss/{folder}")
        fun upload(@Path("folder") folder: String, @Query("name") name: String, @Body file: RequestBody): Call<ResultData<String>>
    }

    private val calls = Api.retrofit().create(Calls::class.java)

    private fun call(file: OssFile, folder: String) = calls.upload(folder, file.file.name, file.file.asRequestBody())

    private fun error(code: Int, message: String?, t: Throwable? = null) =
        ResultError().apply { this.code = code; this.message = message; exception = t }

    fun uploadOssFile(context: Context, file: OssFile, folder: String, callback: Api.ResultCallback<OssFile>) =
        call(file, folder).enqueue(object : Callback<ResultData<String>> {
            override fun onResponse(call: Call<ResultData<String>>, response: Response<ResultData<String>>) {
                val body = response.body()
                if (body != null && body.isOK()) callback.onSuccess(file.apply { url = body.data })
                else callback.onFailure(error(body?.code ?: response.code(), body?.message ?: response.message()))
            }

            override fun onFailure(call: Call<ResultData<String>>, t: Throwable) =
                callback.onFailure(error(ResultError.CODE_FAIL, t.message, t))
        })

    /** Uploads one file after another on a worker thread, reporting each, then [Api.BatchResultsCallback.onFinish]. */
    fun uploadOssFiles(context: Context, files: MutableList<OssFile>, folder: String, callback: Api.BatchResultsCallback<OssFile>) =
        thread {
            files.forEachIndexed { index, file ->
                try {
                    val body = call(file, folder).execute().body()
                    if (body != null && body.isOK()) callback.onProgress(index + 1, files.size, file.apply { url = body.data })
                    else callback.onFailure(index, error(body?.code ?: ResultError.CODE_FAIL, body?.message))
                } catch (e: Exception) {
                    callback.onFailure(index, error(ResultError.CODE_FAIL, e.message, e))
                }
            }
            callback.onFinish()
        }

    companion object {
        private val shared by lazy { OssApi() }

        fun getInstance(): OssApi = shared
    }
}
