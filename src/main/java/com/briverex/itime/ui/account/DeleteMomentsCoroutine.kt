/*
 * Suspends while momentApi deletes the given moments and returns its Result unchanged.
 */
package com.briverex.itime.ui.account

import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.WebMoment

suspend fun deleteMomentsCoroutine(activity: ProfileActivity, moments: List<WebMoment>): Result<Any> {
    return activity.momentApi.delete(moments)
}
