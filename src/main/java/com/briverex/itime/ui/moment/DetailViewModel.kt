/*
 * Holds the detail screen's UI state. This is an immersive-mode flag exposed as read-only LiveData
 * that starts false, plus selectedColor, which starts at -1, and textColor, which starts black.
 */
package com.briverex.itime.ui.moment

import android.graphics.Color
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

@StabilityInferred(parameters = 0)
class DetailViewModel : ViewModel() {

  private val _immersiveModeLiveData: MutableLiveData<Boolean> = MutableLiveData(false)
  val immersiveModeLiveData: LiveData<Boolean>
    get() = _immersiveModeLiveData
  fun toggleImmersiveMode() {
    // Uses setValue, so it must be called on the main thread. The !! relies on the initial false,
    // which means the value is never null.
    _immersiveModeLiveData.value = !_immersiveModeLiveData.value!!
  }

  var selectedColor = -1


  var textColor: Int = Color.BLACK
}
