/*
 * Handles a failed moment deletion by toasting the error message and then running the supplied
 * onFailure action.
 */
package com.briverex.itime.ui.account

import com.blankj.utilcode.util.ToastUtils
import com.briverex.itime.api.result.ResultError

class DeleteMomentsErrorCallback(private val onFailure: () -> Unit) : (ResultError) -> Unit {
    override fun invoke(error: ResultError) {
        ToastUtils.showShort(error.message)
        onFailure()
    }
}
