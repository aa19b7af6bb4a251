/*
 * Defers resolving WeChatApi until it is called, then fetches it through Koin from the given
 * component with the stored optional qualifier and parameters.
 */
package com.briverex.itime.ui.account

import android.content.ComponentCallbacks
import com.briverex.itime.api.service.WeChatApi
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class WeChatApiProvider(
  private val componentCallbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val parametersDefinition: ParametersDefinition?
) : () -> Any {

  override fun invoke(): Any {
    // The return type is Any, so the caller must cast the value to WeChatApi before using it.
    return componentCallbacks.get<WeChatApi>(qualifier, parametersDefinition)
  }
}
