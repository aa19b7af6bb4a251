/*
 * Holds a deferred Koin lookup of UserModel as a zero-argument function that resolves only when
 * invoke is called.
 */
package com.briverex.itime.ui.account

import android.content.ComponentCallbacks
import com.briverex.itime.bean.model.UserModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The qualifier and parameters are forwarded to Koin as given, nulls included, and no result is
 * kept, so every invoke resolves again.
 */
class UserModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<UserModel> {
    // Resolves the UserModel from the Koin scope of the component
    @OptIn(KoinInternalApi::class)
    override fun invoke(): UserModel = callbacks.getKoinScope().get(UserModel::class, qualifier, parameters)
}
