/*
 * Wraps a response body so that each read from its source reports progress to the listener as an
 * integer percentage of the wrapped body's content length. Length and type are passed through
 * unchanged.
 */
package com.briverex.itime.api.utils

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * 请求下载响应body
 * @param responseBody {ResponseBody}
 * @param listener {Function} 回调方法传入当前下载进度 百分比
 * @constructor ProgressResponseBody
 */
class ProgressResponseBody(
    private val responseBody: ResponseBody,
    val listener: (Int) -> Unit
) : ResponseBody() {

    /**
     * Lazy, so every source() call returns the same wrapper and one running byte count.
     */
    private val bufferedSource: BufferedSource by lazy {
        getWrappedSource(responseBody.source()).buffer()
    }

    override fun contentLength(): Long = responseBody.contentLength()

    override fun contentType(): MediaType? = responseBody.contentType()

    override fun source(): BufferedSource = bufferedSource

    /**
     * 包装原始Source以统计下载进度
     * @param source Source
     * @return Source
     */
    private fun getWrappedSource(source: Source): Source = WrappedSource(source)

    /**
     * 进行下载进度回调/获取
     * @property bytesRead Long
     */
    private inner class WrappedSource(delegate: Source) : ForwardingSource(delegate) {

        private val contentLength: Long by lazy { this@ProgressResponseBody.contentLength() }

        private var bytesRead = 0L

        // For a 1000-byte body, reads of 400 and 600 bytes report 40 then 100; the final -1 read
        // keeps the total and reports 100 again.
        override fun read(sink: Buffer, byteCount: Long): Long {
            return super.read(sink, byteCount).also { count ->
                bytesRead = when (count) {
                    -1L -> bytesRead
                    else -> bytesRead + count
                }
                // 内容长度为0时无法计算百分比
                if (contentLength != 0L) {
                    // Integer division truncates: 333 of 1000 bytes reports 33.
                    val percent = bytesRead * 100 / contentLength
                    listener(percent.toInt())
                }
            }
        }
    }

}
