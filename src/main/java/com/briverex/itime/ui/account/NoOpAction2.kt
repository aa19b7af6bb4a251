package com.briverex.itime.ui.account

/**
 * Does nothing, like EmptyAction.
 */
object NoOpAction2 : () -> Unit {

  override fun invoke() = Unit
}
