/*
 * Suspends on the activity's user API to get the profile and returns the wrapped result unchanged.
 */
package com.briverex.itime.ui.account

import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.User

class FetchProfileCoroutine(private val activity: ProfileActivity) {

  suspend fun fetch(): Result<User> = activity.userApi.getProfile()
}
