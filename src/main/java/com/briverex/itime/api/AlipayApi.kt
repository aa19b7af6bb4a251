package com.briverex.itime.api

import com.briverex.itime.api.result.ResultData
import retrofit2.http.POST
import retrofit2.http.Query

interface AlipayApi {
    /** Creates an order for the plan; data is the order string for the Alipay SDK. */
    @POST("alipay/order")
    suspend fun unifiedOrder(@Query("planId") planId: Long): ResultData<String>
}
