/*
 * Holds the signed-in user as LiveData for screens and keeps it in step with the account manager
 * and key-value storage. Successful server changes go through updateUser, which by default writes
 * the user to both stores before posting it to observers. Logout and account deletion only forward
 * to the API and change no local state.
 */
package com.briverex.itime.bean.model

import account.AccountManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.User
import com.briverex.itime.api.service.UserApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import com.briverex.itime.db.repository.KeyValueRepository
import com.briverex.itime.util.AccountKeys

class UserModel : ViewModel() {

    /**
     * With no current user the LiveData starts unset, so observers receive nothing until
     * updateUser posts.
     */
    private val _user = AccountManager.currentUser?.let { MutableLiveData(it) } ?: MutableLiveData<User>()
    val user: LiveData<User>
        get() = _user

    fun updateUser(user: User?, save:Boolean = true) {
        if (save) {
            AccountManager.getInstance().setUser(user)
            KeyValueRepository.putObject(AccountKeys.userKey(), user)
        }
        // postValue may be called from any thread; observers get the value later on the main
        // thread.
        _user.postValue(user)
    }

    /** Sets the nick on the server; on success the signed-in user shows it. */
    suspend fun editNick(api: UserApi, nick: String): Result<Any> {
        val reply = api.updateNick(nick)
        if (reply.isOK()) AccountManager.currentUser?.let { it.nick = nick; updateUser(it) }
        // Only code and message are copied, so callers learn the outcome without any data.
        return Result<Any>().apply { code = reply.code; message = reply.message }
    }

    suspend fun logout(api: UserApi) = api.logout()

    suspend fun deleteAccount(api: UserApi) = api.deleteAccount()

    /** Uploads [file] as the avatar; the returned profile keeps the local token. */
    suspend fun uploadAvatar(api: UserApi, file: File): Result<User> {
        val reply = api.uploadAvatar(file.asRequestBody("image/*".toMediaType()))
        // Only the first profile in the reply is used; an OK reply with empty data updates
        // nothing.
        if (reply.isOK()) reply.data.firstOrNull()?.let { it.accessToken = AccountManager.currentUser?.accessToken; updateUser(it) }
        return reply
    }
}
