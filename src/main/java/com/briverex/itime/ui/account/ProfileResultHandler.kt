package com.briverex.itime.ui.account

import account.AccountManager
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.User

/**
 * Merges a freshly fetched profile into the local user model.
 */
class ProfileResultHandler(private val activity: ProfileActivity) : (Result<User>) -> Unit {

  override fun invoke(result: Result<User>) {
    // Keep the locally stored access token on the freshly fetched profile
    val storedUser: User? = AccountManager.getUser()
    val token = storedUser?.accessToken
    // Needs at least one user in data; an empty list throws here.
    val profile = result.data[0]
    // Set before updating, so the stored token survives; null when no local user exists.
    profile.accessToken = token
    activity.userModel.updateUser(profile)
  }
}
