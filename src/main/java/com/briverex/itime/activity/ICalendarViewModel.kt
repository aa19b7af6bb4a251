/*
 * Holds a calendar token and a subscription link, and fetches the token as soon as it is created.
 * loadToken reads the token through api.get and refreshToken through api.post. Both clear loading
 * in finally, so it returns to false even after an exception. A non-OK response or a failure keeps
 * the previous token.
 */
package com.briverex.itime.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.briverex.itime.api.ICalendarApi
import com.briverex.itime.util.RetrofitClient
import com.briverex.itime.util.calendar.IcsSubscriptionUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ICalendarViewModel : ViewModel() {
    private val api = RetrofitClient.createService(ICalendarApi::class.java)

    private val tokenData = MutableLiveData("")
    val token: LiveData<String> = tokenData

    val urlInput = MutableLiveData("")
    private val loadingState = MutableLiveData(false)
    val loading: LiveData<Boolean> = loadingState

    init {
        loadToken()
    }

    fun loadToken() {
        // This uses value rather than postValue, so the call must come from the main thread; the
        // IO job later clears it with postValue.
        loadingState.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = api.get()
                if (result.isOK()) {
                    tokenData.postValue(result.data ?: "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                loadingState.postValue(false)
            }
        }
    }

    fun refreshToken() {
        loadingState.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = api.post()
                if (result.isOK()) {
                    tokenData.postValue(result.data ?: "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                loadingState.postValue(false)
            }
        }
    }

    fun subscribe() {
        viewModelScope.launch(Dispatchers.IO) {
            val url = urlInput.value
            if (url.isNullOrEmpty()) {
                // Shows the toast on the main dispatcher, then return@launch ends the IO job
                // without subscribing.
                launch(Dispatchers.Main) {
                    ToastUtils.showShort("请输入订阅链接")
                }
                return@launch
            }
            IcsSubscriptionUtil.subscribe(url)
        }
    }
}
