/*
 * A deferred Koin lookup: each call asks Koin for UserApi with the stored qualifier and parameter
 * definition, which may be null.
 */
package com.briverex.itime.ui.account

import android.content.ComponentCallbacks
import com.briverex.itime.api.service.UserApi
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class UserApiProvider(
  private val componentCallbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val parametersDefinition: ParametersDefinition?
) : () -> Any {

  override fun invoke(): Any {
    // Whether each call gets a shared or a new instance depends on how Koin declares UserApi.
    return componentCallbacks.get<UserApi>(qualifier, parametersDefinition)
  }
}
