/*
 * Backs password login with phone and password fields plus derived validity flags. login checks
 * both fields for emptiness and then calls UserApi with the base class's loginCallback.
 */
package com.briverex.itime.ui.account.login

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import com.blankj.utilcode.util.ToastUtils
import com.briverex.itime.R
import com.briverex.itime.api.UserApi
import com.briverex.itime.ui.account.BaseAccountViewModel

class LoginViewModel(application: Application) : BaseAccountViewModel(application) {

    val phone = MutableLiveData<String>()
    val password = MutableLiveData<String>()

    /**
     * Each new password value maps to a fresh LiveData holding whether it is non-empty: "" gives
     * false and "a1" gives true.
     */
    val passwordValid = password.switchMap {
        MutableLiveData(!it.isNullOrEmpty())
    }

    val phoneValid = phone.switchMap {
        MutableLiveData(!it.isNullOrEmpty())
    }

    /**
     * Only emptiness is checked, with phone checked first, so an empty phone hides any password
     * error.
     */
    fun login() {
        if (phone.value.isNullOrEmpty()) {
            ToastUtils.showShort(getApplication<Application>().getString(R.string.phone_error))
            return
        }
        if (password.value.isNullOrEmpty()) {
            ToastUtils.showShort(getApplication<Application>().getString(R.string.password_error))
            return
        }
        UserApi().login(getApplication(), phone.value, password.value, loginCallback())
    }

}
