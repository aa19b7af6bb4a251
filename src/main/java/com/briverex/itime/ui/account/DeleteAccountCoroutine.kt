/*
 * Calls the account-deletion endpoint on the caller's dispatcher, then switches to the main thread
 * to show the result.
 */
package com.briverex.itime.ui.account

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteAccountCoroutine(private val activity: ProfileActivity) {

  suspend operator fun invoke() {
    val result = activity.userApi.deleteAccount()
    // The result is shown on the main thread because the request may have run on another thread.
    withContext(Dispatchers.Main) {
      showResultToastCoroutine(activity, result)
    }
  }
}
