/*
 * Runs an Alipay payment and reports its outcome through a three-method callback. pay starts a new
 * thread that makes the blocking PayTask.payV2 call, wraps the returned map in a Message and sends
 * it to a Handler bound to the main looper. The handler wraps the map in a PayResult and, by its
 * resultStatus, calls onSuccess, onCancel or onFailure on the main thread.
 */
package com.briverex.itime.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.briverex.itime.api.Api

object PayUtils : Api() {

    /**
     * The message code that handleMessage checks; any other what value is ignored.
     */
    private const val MSG_PAY_RESULT = 1

    interface PayCallback {
        fun onSuccess(result: PayResult)

        fun onFailure(result: PayResult)

        fun onCancel()
    }

    /**
     * Runs on the worker thread started by pay and does not touch the callback directly; it only
     * posts the raw result map to the handler.
     */
    private fun runPayTask(
            activity: Activity,
            orderInfo: String,
            handler: PayHandler
    ) {
        val result = PayTask(activity).payV2(orderInfo, true)
        val msg = Message().apply {
            what = MSG_PAY_RESULT
            obj = result
        }
        handler.sendMessage(msg)
    }

    fun pay(
            activity: Activity,
            orderInfo: String,
            callback: PayCallback
    ) {
        // Binding the handler to the main looper means the callback methods run on the main thread
        // even though the payment ran elsewhere.
        val handler = PayHandler(callback, Looper.getMainLooper())
        val runnable = Runnable { runPayTask(activity, orderInfo, handler) }
        Thread(runnable).start()
    }

    /**
     * 支付结果回调handler
     */
    private class PayHandler(
            private val callback: PayCallback,
            looper: Looper
    ) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_PAY_RESULT -> {
                    // The handler expects msg.obj to be the map that runPayTask posted.
                    val result = PayResult(msg.obj as Map<String, String>)
                    // "9000" calls onSuccess, "8000" calls onCancel, and any other status,
                    // including null, calls onFailure.
                    when {
                        TextUtils.equals(result.resultStatus, "9000") -> callback.onSuccess(result) // 支付成功
                        TextUtils.equals(result.resultStatus, "8000") -> callback.onCancel()
                        else -> callback.onFailure(result) // 支付失败
                    }
                }
            }
        }
    }

    /**
     * Copies only the resultStatus, result and memo keys into properties. A missing key leaves its
     * property null, and the full map stays available through getResultMap.
     */
    data class PayResult(private val rawResult: Map<String, String>) {
        var resultStatus: String? = null
        var result: String? = null
        var memo: String? = null

        init {
            for (key in rawResult.keys) {
                when {
                    TextUtils.equals(key, "resultStatus") -> resultStatus = rawResult[key]
                    TextUtils.equals(key, "result") -> result = rawResult[key]
                    TextUtils.equals(key, "memo") -> memo = rawResult[key]
                }
            }
        }

        /**
         * 获取支付结果结构体。
         */
        fun getResultMap(): Map<String, String> {
            return rawResult
        }

        /**
         * 重写toString方法，获取支付结果详细信息。
         *
         * @return String
         */
        override fun toString(): String {
            // Produces text such as resultStatus={9000};memo={null};result={...}; a null field
            // prints as null.
            val builder = StringBuilder()
            builder.append("resultStatus={").append(resultStatus).append("};")
            builder.append("memo={").append(memo).append("};")
            builder.append("result={").append(result).append("}")
            return builder.toString()
        }
    }
}
