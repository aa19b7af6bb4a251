/*
 * Runs onSuccess after a deletion succeeds; the Result's content is ignored.
 */
package com.briverex.itime.ui.account

import com.briverex.itime.api.result.Result

class DeleteMomentsSuccessCallback(private val onSuccess: () -> Unit) : (Result<Any>) -> Unit {
    override fun invoke(result: Result<Any>) {
        onSuccess()
    }
}
