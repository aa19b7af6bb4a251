package com.briverex.itime.ui.account

import account.AccountManager
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.User

/**
 * Merges a freshly fetched profile into the local user model.
 */
class ProfileResultHandler(private val activity: ProfileActivity) : (Result<User>) -> Unit {

  override fun invoke(user: Result<User>) {
    // Keep the locally stored access token on the freshly fetched profile
    val body: User? = AccountManager.getUser()
    val token = body?.accessToken
    // Needs at least one user in data; an empty list throws here.
    val infoBody = user.data[0]
    // Set before updating, so the stored token survives; null when no local user exists.
    infoBody.accessToken = token
    activity.userModel.updateUser(infoBody)
  }
}
