package com.briverex.itime.util

/** Keys of the account's entries in the KeyValue store. */
object AccountKeys {
    fun userKey() = "account_user"
    fun premiumKey() = "account_premium"
    fun icsSubscriptionKey() = "ics_subscription"
}
