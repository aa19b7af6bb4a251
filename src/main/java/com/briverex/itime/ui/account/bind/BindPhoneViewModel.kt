/*
 * Holds the phone-binding form fields as LiveData and the state of the send-code button. No
 * request is made here: startCountdown only hands sendCodeText, sendCodeEnabled and 60 to the
 * shared countDown extension.
 */
package com.briverex.itime.ui.account.bind

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briverex.itime.R
import com.briverex.itime.ui.account.BaseAccountViewModel
import com.briverex.itime.ui.account.register.countDown

class BindPhoneViewModel(application: Application) : BaseAccountViewModel(application) {
    val phone = MutableLiveData<String>()
    val verifyCode = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val confirmPassword = MutableLiveData<String>()

    val submitEnabled = MutableLiveData<Boolean>()

    /**
     * The label starts as the send_verify_code string and sendCodeEnabled starts true, so the
     * button can be used before any countdown has run.
     */
    val sendCodeText = MutableLiveData(getApplication<Application>().getString(R.string.send_verify_code))
    val sendCodeEnabled = MutableLiveData(true)

    fun startCountdown() {
        sendCodeText.countDown(viewModelScope, sendCodeEnabled, 60)
    }
}
