/*
 * Suspends while userApi logs out and returns its Result unchanged.
 */
package com.briverex.itime.ui.account

import com.briverex.itime.api.result.Result

suspend fun logoutCoroutine(activity: ProfileActivity): Result<Any> {
    return activity.userApi.logout()
}
