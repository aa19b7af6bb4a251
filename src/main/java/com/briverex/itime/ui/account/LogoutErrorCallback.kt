/*
 * Ignores logout failures, so the error is neither shown nor logged.
 */
package com.briverex.itime.ui.account

import com.briverex.itime.api.result.ResultError

object LogoutErrorCallback : (ResultError) -> Unit {
    override fun invoke(error: ResultError) {
    }
}
