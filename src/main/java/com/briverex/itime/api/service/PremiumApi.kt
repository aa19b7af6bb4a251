package com.briverex.itime.api.service

import com.briverex.itime.api.result.Premium
import com.briverex.itime.api.result.PremiumPlan
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.ResultData
import retrofit2.http.GET

interface PremiumApi {
    @GET("premium/plan")
    suspend fun getPremiumPlans(): ResultData<List<PremiumPlan>>

    /** The account's paid membership; an empty list when it has none. */
    @GET("premium")
    suspend fun getPremiumInfo(): Result<Premium>
}
