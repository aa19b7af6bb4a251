/*
 * Turns a bind-info result into JSON text, stores that text on the activity, logs it, and then
 * passes the raw data to the activity so it can refresh the bind status.
 */
package com.briverex.itime.ui.account

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.api.result.BindType
import com.briverex.itime.api.result.Result

class BindInfoResultHandler(private val activity: ProfileActivity) : (Result<BindType>) -> Unit {

  override fun invoke(data: Result<BindType>) {
    val bodyText = GsonUtils.toJson(data.data)
    // If the JSON conversion returns null, the assertion throws here, before anything is logged or
    // updated.
    activity.mUserBindInfo = bodyText!!
    LogUtils.d(bodyText)
    activity.updateBindStatus(data.data)
  }
}
