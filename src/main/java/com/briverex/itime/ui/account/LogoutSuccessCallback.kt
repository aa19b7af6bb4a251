package com.briverex.itime.ui.account

import com.blankj.utilcode.util.k0_2
import com.briverex.itime.api.result.Result

object LogoutSuccessCallback : (Result<Any>) -> Unit {
    override fun invoke(result: Result<Any>) {
        // Only logs; a successful server logout triggers nothing else here.
        k0_2.l("Log out success")
    }
}
