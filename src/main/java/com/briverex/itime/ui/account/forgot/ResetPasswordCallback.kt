package com.briverex.itime.ui.account.forgot

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.a_2
import com.briverex.itime.api.Api
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.api.result.User

/**
 * onSuccess ignores the returned list. It shows a toast and then calls finish() on a_2.P().
 */
class ResetPasswordCallback : Api.ResultsCallback<User> {

  override fun onSuccess(result: List<User>?) {
    ToastUtils.S("密码重置成功！请使用新密码登录")
    a_2.P().finish()
  }

  override fun onFailure(e: ResultError?) {
    // e may be null, so the toast can get a null message.
    ToastUtils.S(e?.message)
  }
}
