/*
 * Holds the LiveData state for the floating countdown: the shown moment, the time text seeded from
 * ClockWork, visibility and alpha. Changes go through postValue, so callers on any thread can use
 * them, and they take effect later on the main thread.
 */
package com.briverex.itime.ui.overlap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.briverex.itime.bean.Moment
import com.briverex.itime.ui.focus.ClockWork
import com.lzf.easyfloat.EasyFloat

class OverlapCountdownViewModel: ViewModel() {

    private val _moment = MutableLiveData(Moment())

    private val _timeString = MutableLiveData(ClockWork.getInstance().timeString)
    private val _visible = MutableLiveData(true)
    private val _alpha = MutableLiveData(1F)

    val momentData: LiveData<Moment> = _moment
    val timeStringData: LiveData<String> = _timeString
    val visibleData: LiveData<Boolean> = _visible
    val alphaData: LiveData<Float> = _alpha

    fun toggleVisible() {
        _visible.postValue(!visibleData.value!!)
        if (_visible.value == true) {
            _alpha.postValue(0.3F)
        } else {
            _alpha.postValue(1F)
        }
        EasyFloat.updateFloat(CountdownOverlap.getTag())
    }

    /**
     * If several moments are posted before the main thread runs, observers receive only the last
     * one.
     */
    fun setMoment(moment: Moment) {
        _moment.postValue(moment)
    }
}
