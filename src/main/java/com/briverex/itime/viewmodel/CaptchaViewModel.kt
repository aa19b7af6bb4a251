/*
 * View model that fetches a captcha from CaptchaApi when it is created and again on each refresh.
 * It decodes the Base64 image into a Bitmap that is exposed through captcha, and keeps the uuid
 * that came with it. Observers get a null bitmap when the response is not OK.
 */
package com.briverex.itime.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.briverex.itime.api.CaptchaApi
import com.briverex.itime.util.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CaptchaViewModel : ViewModel() {

    private val api = RetrofitClient.createService(CaptchaApi::class.java)

    private val bitmapLiveData = MutableLiveData<Bitmap>()

    /**
     * Read-only view, so only this class can post new images.
     */
    val captcha: LiveData<Bitmap>
        get() = bitmapLiveData

    var uuid: String? = null

    val loading = MutableLiveData(false)

    val failed = MutableLiveData(false)

    init {
        fetchCaptcha()
    }

    private fun fetchCaptcha() {
        viewModelScope.launch(Dispatchers.Main) {
            val res = api.get()
            if (res.isOK()) {
                val response = res.data
                val img = Base64.decode(response?.img, Base64.DEFAULT)
                // The uuid is replaced on each successful fetch, right before the matching bitmap
                // is posted.
                uuid = response!!.uuid
                val bitmap = BitmapFactory.decodeByteArray(img, 0, img.size)
                bitmapLiveData.postValue(bitmap)
            } else bitmapLiveData.postValue(null)
        }
    }

    /**
     * Earlier fetches are not cancelled, so when calls overlap, whichever finishes last sets
     * captcha and uuid.
     */
    fun refresh() {
        fetchCaptcha()
    }
}
