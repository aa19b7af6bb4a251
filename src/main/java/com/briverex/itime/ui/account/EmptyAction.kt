/*
 * A single shared callback that does nothing, for callers that need some action.
 */
package com.briverex.itime.ui.account

object EmptyAction : () -> Unit {

  override fun invoke() = Unit
}
