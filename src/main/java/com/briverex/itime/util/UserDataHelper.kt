package com.briverex.itime.util

import android.content.Context
import androidx.preference.PreferenceManager
import com.briverex.itime.api.result.User
import com.briverex.itime.db.repository.KeyValueRepository

/** Removes what this device keeps of an account: its avatar, cached bindings and calendar subscription. */
object UserDataHelper {
    fun removeUserData(context: Context, user: User) {
        FileSaver.getAvatarFile(context).delete()
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("phie3eo1Thae").apply()
        KeyValueRepository.remove(AccountKeys.icsSubscriptionKey())
    }
}
