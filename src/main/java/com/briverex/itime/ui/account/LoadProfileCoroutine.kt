/*
 * Fetches the profile through networkRequest and hands the result to ProfileResultHandler, which
 * updates the activity's user model.
 */
package com.briverex.itime.ui.account

import com.briverex.itime.util.ext.networkRequest

class LoadProfileCoroutine(private val activity: ProfileActivity) {

  suspend operator fun invoke() {
    networkRequest({ FetchProfileCoroutine(activity).fetch() }, ProfileResultHandler(activity))
  }
}
