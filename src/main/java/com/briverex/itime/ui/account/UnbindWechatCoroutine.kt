package com.briverex.itime.ui.account

import com.briverex.itime.util.ext.networkRequest

suspend fun ProfileActivity.unbindWechatCoroutine() {
    networkRequest(
        { weChatApi.unbindWeChat() },
        { loadBindTypes(false) }
    )
    // Placed after the suspending request, so it runs only once networkRequest returns.
    dismissLoading()
}
