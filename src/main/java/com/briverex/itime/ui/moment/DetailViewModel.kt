package com.briverex.itime.ui.moment

import android.graphics.Color
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

@StabilityInferred(parameters = 0)
class DetailViewModel : ViewModel() {

  private val _flagLiveData: MutableLiveData<Boolean> = MutableLiveData(false)
  val flagLiveData: LiveData<Boolean>
    get() = _flagLiveData
  fun toggleFlag() {
    // The flag starts as false and is only ever set here, so the !! never sees null.
    _flagLiveData.value = !_flagLiveData.value!!
  }

  var selectedPosition = -1


  var textColor: Int = Color.BLACK
}
