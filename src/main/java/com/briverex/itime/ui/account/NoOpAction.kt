/*
 * A do-nothing action for places that need a () -> Unit.
 */
package com.briverex.itime.ui.account

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
