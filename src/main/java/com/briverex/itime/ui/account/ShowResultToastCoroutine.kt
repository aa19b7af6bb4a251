/*
 * Always toasts the result message first; then it logs out with true on success, or dismisses
 * loading on failure.
 */
package com.briverex.itime.ui.account

import com.briverex.itime.api.result.Result

suspend fun showResultToastCoroutine(activity: ProfileActivity, result: Result<Any>) {
    activity.showToast(result.message)
    if (result.isOK()) {
        activity.logout(true)
    } else {
        activity.dismissLoading()
        activity.showToast(result.message)
    }
}
