/*
 * A no-op callback, passed where a () -> Unit is required but nothing should happen.
 */
package com.briverex.itime.ui.fragment.share

internal object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
