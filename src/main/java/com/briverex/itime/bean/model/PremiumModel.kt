/*
 * Fetches the user's premium status and publishes it: when ShareHelper.isBlocked() is true the
 * status is built from the purchases GoogleHelper reports, otherwise it is requested through
 * PremiumApi. Both paths end in updatePremium, which caches, persists and posts the result.
 */
package com.briverex.itime.bean.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.api.result.Premium
import com.briverex.itime.api.service.PremiumApi
import com.briverex.itime.db.repository.KeyValueRepository
import com.briverex.itime.util.AccountKeys
import com.briverex.itime.util.GoogleHelper
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.ext.networkRequest
import account.AccountManager

class PremiumModel(val premiumApi: PremiumApi) : ViewModel() {

    private val _liveData = MutableLiveData<Premium?>()
    val premium: LiveData<Premium?> = _liveData

    // 查询高级会员信息后更新Premium，可能耗时
    suspend fun queryPremiumInfo(success: () -> Unit = {}, failure: () -> Unit = {}) {
        if (ShareHelper.isBlocked()) {
            val googleHelper = GoogleHelper.getInstance(Utils.getApp())
            // On this path success is called after the update and failure is never called.
            googleHelper.queryPurchases().run {
                googleHelper.toPremium(this)
            }.run {
                LogUtils.d("premium", GsonUtils.toJson(this))
                updatePremium(this)
                success()
            }
        } else {
            networkRequest(
                onRequest = { premiumApi.getPremiumInfo() },
                onSuccess = {
                    // 首项为 null 时 run 返回 null，由外层 ?: 更新为 null
                    it.data?.run {
                        // Only the first entry is used, marked with the billing service "wechat";
                        // an empty list or a missing data field sets the premium to null.
                        if (isNotEmpty()) {
                            this[0]?.apply {
                                billService = "wechat"
                                updatePremium(this)
                            }
                        } else {
                            updatePremium(null)
                        }
                    } ?: updatePremium(null)
                    success()
                }, onError = { failure() })
        }
    }

    /**
     * Writes the same value to the account cache, the key-value store and the LiveData; postValue
     * may be called off the main thread, and observers see only the latest of several quick posts.
     */
    fun updatePremium(premium: Premium?) {
        AccountManager.getInstance().cachePremium(premium)
        KeyValueRepository.putObject(AccountKeys.premiumKey(), premium)
        _liveData.postValue(premium)
    }
}
