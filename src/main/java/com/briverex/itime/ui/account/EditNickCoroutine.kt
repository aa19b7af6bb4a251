package com.briverex.itime.ui.account

import com.briverex.itime.util.ext.networkRequestV2

suspend fun editNickCoroutine(activity: ProfileActivity, nick: String) {
    activity.showLoading()
    // The stored user, the nick label and the dialog change only after a successful update.
    networkRequestV2({ activity.getUserApi().updateNick(nick) }, {
        val currentUser = activity.currentUser!!
        currentUser.nick = nick
        activity.getUserModel().updateUser(currentUser)
        activity.binding.tvNick.text = activity.currentUser!!.nick
        activity.getEditNickDialog().dismiss()
    })
    activity.dismissLoading()
}
