package com.briverex.itime.ui.account

import com.briverex.itime.util.ext.networkRequestV2

suspend fun ProfileActivity.unbindWechatCoroutine() {
    networkRequestV2(
        { weChatApi.unbindWeChat() },
        { refreshUserInfo(false) }
    )
    // Placed after the suspending request, so it runs only once networkRequestV2 returns.
    dismissLoading()
}
