/*
 * Waits if asked, then shows a loading indicator around a bind-info request whose result goes to
 * BindInfoResultHandler.
 */
package com.briverex.itime.ui.account

import com.briverex.itime.util.ext.networkRequest
import kotlinx.coroutines.delay

class QueryBindInfoCoroutine(private val activity: ProfileActivity) {

  suspend operator fun invoke(delayMs: Long) {
    // With a delay of zero or less, the wait is skipped and loading starts at once.
    if (delayMs > 0L) {
      delay(delayMs)
    }
    activity.showLoading()
    networkRequest({ FetchBindInfoCoroutine(activity).fetch() }, BindInfoResultHandler(activity))
    activity.dismissLoading()
  }
}
