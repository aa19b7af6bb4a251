/*
 * On a successful logout it only writes a debug log line, and the result is ignored.
 */
package com.briverex.itime.ui.account

import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.api.result.Result

object LogoutSuccessCallback : (Result<Any>) -> Unit {
    override fun invoke(result: Result<Any>) {
        LogUtils.d("Log out success")
    }
}
