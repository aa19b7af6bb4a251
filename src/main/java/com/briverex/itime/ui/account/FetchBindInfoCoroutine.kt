/*
 * Suspends on the activity's user API to get binding info and returns the wrapped result
 * unchanged.
 */
package com.briverex.itime.ui.account

import com.briverex.itime.api.result.BindType
import com.briverex.itime.api.result.Result

class FetchBindInfoCoroutine(private val activity: ProfileActivity) {

  suspend fun fetch(): Result<BindType> = activity.userApi.getBindInfo()
}
