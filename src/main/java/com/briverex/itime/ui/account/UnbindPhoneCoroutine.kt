package com.briverex.itime.ui.account

import com.briverex.itime.util.ext.networkRequest

suspend fun ProfileActivity.unbindPhoneCoroutine() {
    // Shown before the request and dismissed only after networkRequest returns.
    showLoading()
    networkRequest(
        { smsApi.unbindPhone() },
        { loadBindTypes(false) }
    )
    dismissLoading()
}
