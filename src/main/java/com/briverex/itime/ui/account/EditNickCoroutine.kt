/*
 * Shows loading and sends the new nick to userApi. On success it updates the cached user and the
 * nick label, then closes the edit dialog. Loading is dismissed once networkRequestV2 returns.
 */
package com.briverex.itime.ui.account

import com.briverex.itime.util.ext.networkRequestV2

suspend fun editNickCoroutine(activity: ProfileActivity, nick: String) {
    activity.showLoading()
    networkRequestV2({ activity.userApi.updateNick(nick) }, {
        val currentUser = activity.currentUser!!
        currentUser.nick = nick
        activity.userModel.updateUser(currentUser)
        activity.mBinding.tvNick.text = activity.currentUser!!.nick
        activity.editNickDialog.dismiss()
    })
    activity.dismissLoading()
}
