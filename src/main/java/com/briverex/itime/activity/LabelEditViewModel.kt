/*
 * Holds the state of the label editing screen: the label, its moments, whether moment picking is
 * on, and the name text for a Compose field. updateLabel passes one label to all of them. LiveData
 * changes go through postValue and reach observers later on the main thread, while nameState
 * changes at once.
 */
package com.briverex.itime.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.compose.runtime.mutableStateOf
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment

class LabelEditViewModel : ViewModel() {

    private val _pickingMoments = MutableLiveData<Boolean>(false)
    private val _moments = MutableLiveData<List<Moment>>(emptyList())
    private val _label = MutableLiveData<Label>()

    val label: LiveData<Label> = _label
    var pickingMoments: LiveData<Boolean> = _pickingMoments
    var moments: LiveData<List<Moment>> = _moments
    var nameState = mutableStateOf("")

    fun stopPickingMoments() {
        _pickingMoments.postValue(false)
    }

    fun togglePickingMoments() {
        // _pickingMoments starts as false and only ever receives non-null values, so value is never
        // null here.
        _pickingMoments.postValue(_pickingMoments.value!!.not())
    }

    /**
     * Observers get a new list object, so later changes to the caller's own list do not reach
     * them.
     */
    fun postMoments(list: List<Moment>) {
        val tempList = mutableListOf<Moment>()
        tempList.addAll(list)
        _moments.postValue(tempList)
    }

    fun updateLabel(newLabel: Label) {
        _label.postValue(newLabel)
        // A label with a null name clears the field to an empty string.
        this.nameState.value = newLabel.name ?: ""
        postMoments(newLabel.enabledMoments)
    }
}
