package config

import account.AccountManager

/** Cloud sync runs for a signed-in account only. */
object SyncConfig {
    fun isSyncEnabled() = AccountManager.isLoggedIn
}
