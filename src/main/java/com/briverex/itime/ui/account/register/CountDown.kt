package com.briverex.itime.ui.account.register

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

fun MutableLiveData<String>.countDown(
    scope: CoroutineScope,
    enabled: MutableLiveData<Boolean>?,
    seconds: Int
) {
    scope.launch {
        flow {
            var sec = seconds
            // Counts down to 1, so seconds = 3 emits "3", "2", "1" over three
            // seconds, each after a one-second delay.
            while (sec > 0) {
                delay(1000)
                emit(sec--.toString())
            }
        }.flowOn(Dispatchers.Default)
            .onStart { enabled?.postValue(false) }
            .onCompletion {
                // Also runs when the scope is cancelled, so enabled is set back to true either
                // way.
                enabled?.postValue(true)
                this@countDown.postValue(Utils.getApp().getString(R.string.re_send))
            }.collect(object : FlowCollector<String> {
                override suspend fun emit(value: String) {
                    val template = Utils.getApp()
                        .getString(R.string.count_down_btn)
                    // The template receives the remaining seconds as a string.
                    this@countDown.postValue(String.format(template, value))
                }
            })
    }
}
