package com.briverex.itime.ui.account

import com.briverex.itime.util.ext.networkRequestV2

/**
 * Fetches the profile and passes the result to ProfileResultHandler.
 */
class LoadProfileCoroutine(private val activity: ProfileActivity) {

  suspend operator fun invoke() {
    networkRequestV2({ FetchProfileCoroutine(activity).fetch() }, ProfileResultHandler(activity))
  }
}
