package com.briverex.itime.ui.account

import com.blankj.utilcode.util.f0_2
import com.blankj.utilcode.util.k0_2
import com.briverex.itime.api.result.BindType
import com.briverex.itime.api.result.Result

/**
 * Saves the binding info, then refreshes the bind status shown on screen.
 */
class BindInfoResultHandler(private val activity: ProfileActivity) : (Result<BindType>) -> Unit {

  override fun invoke(data: Result<BindType>) {
    val bodyText = f0_2.v(data.data)
    // bodyText must not be null; a null value throws here.
    setUserBindInfo(activity, bodyText!!)
    k0_2.l(bodyText)
    updateBindStatus(activity, data.data)
  }
}
