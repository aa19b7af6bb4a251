package com.briverex.itime.ui.account

import com.briverex.itime.util.ext.networkRequestV2

suspend fun ProfileActivity.unbindPhoneCoroutine() {
    // Shown before the request and dismissed only after networkRequestV2 returns.
    showLoading()
    networkRequestV2(
        { smsApi.unbindPhone() },
        { refreshUserInfo(false) }
    )
    dismissLoading()
}
