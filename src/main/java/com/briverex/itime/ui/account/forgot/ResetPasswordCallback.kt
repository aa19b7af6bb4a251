package com.briverex.itime.ui.account.forgot

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils
import com.briverex.itime.api.Api
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.api.result.User

/**
 * onSuccess ignores the returned list. It shows a toast and then calls finish() on ActivityUtils.getTopActivity().
 */
class ResetPasswordCallback : Api.ResultsCallback<User> {

  override fun onSuccess(result: List<User>?) {
    ToastUtils.showShort("密码重置成功！请使用新密码登录")
    ActivityUtils.getTopActivity().finish()
  }

  override fun onFailure(e: ResultError?) {
    // e may be null, so the toast can get a null message.
    ToastUtils.showShort(e?.message)
  }
}
