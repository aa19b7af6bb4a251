package com.briverex.itime.bean.model

import account.AccountManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.briverex.itime.api.result.User
import com.briverex.itime.db.repository.KeyValueRepository
import com.briverex.itime.util.AccountKeys

class UserModel : ViewModel() {

    private val _user = MutableLiveData<User>()
    val user: LiveData<User>
        get() = _user

    fun updateUser(user: User?, save:Boolean = true) {
        // With save false, only observers see the change; the stored account data stays as it was.
        if (save) {
            AccountManager.getInstance().setUser(user)
            KeyValueRepository.putObject(AccountKeys.userKey(), user)
        }
        // postValue allows calls from off the main thread.
        _user.postValue(user)
    }
}
