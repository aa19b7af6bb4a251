/*
 * Wraps the Koin lookup of PremiumModel in a zero-argument function, so resolution waits until
 * invoke runs, for instance inside a lazy delegate.
 */
package com.briverex.itime.ui.account

import android.content.ComponentCallbacks
import com.briverex.itime.bean.model.PremiumModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Nothing is stored but the lookup inputs; each call asks the component's scope again, passing
 * qualifier and parameters straight through, even when null.
 */
class PremiumModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<PremiumModel> {
    // Resolves the PremiumModel from the Koin scope of the component
    @OptIn(KoinInternalApi::class)
    override fun invoke(): PremiumModel = callbacks.getKoinScope().get(PremiumModel::class, qualifier, parameters)
}
