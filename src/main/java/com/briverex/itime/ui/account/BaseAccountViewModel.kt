package com.briverex.itime.ui.account

import account.AccountManager
import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.briverex.itime.api.Api
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.api.result.User
import com.briverex.itime.bean.model.UserModel
import com.briverex.itime.ui.dialog.LoadingDialogManager
import event.BindEvent
import org.greenrobot.eventbus.EventBus
import org.koin.core.context.GlobalContext

/** The account forms' common part: keeps the signed-in user and reports a login's outcome. */
open class BaseAccountViewModel(application: Application) : AndroidViewModel(application) {

    /** True once a login or registration signed the user in; the host screen then closes. */
    val loginSuccess = MutableLiveData<Boolean>()

    fun getString(@StringRes id: Int): String = getApplication<Application>().getString(id)

    fun saveUser(user: User) {
        AccountManager.setUser(user)
        GlobalContext.getOrNull()?.getOrNull<UserModel>()?.updateUser(user, false) // the list and profile show the new user
        EventBus.getDefault().post(BindEvent(BindEvent.BindEventType.loginSuccess(), user))
        loginSuccess.postValue(true)
    }

    /** Saves the first user of a login reply; a failure shows the server's message. */
    fun loginCallback() = object : Api.ResultsCallback<User> {
        override fun onSuccess(result: List<User>?) {
            LoadingDialogManager.dismissLoading()
            result?.firstOrNull()?.let { saveUser(it) }
        }

        override fun onFailure(error: ResultError?) {
            LoadingDialogManager.dismissLoading()
            ToastUtils.showShort(error?.message)
        }
    }
}
