package com.briverex.itime.ui.inhistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.moment.MomentRepository
import com.briverex.itime.bean.Moment
import org.joda.time.LocalDate

/** The active moments whose date falls on today's month and day in a past year, latest first. */
class TodayInHistoryViewModel : ViewModel() {
    val moments = MutableLiveData<List<Moment>>()

    fun load(today: LocalDate = LocalDate.now()) {
        moments.value = MomentRepository.findActive().filter {
            val date = it.sourceSolarDate ?: return@filter false
            date.monthOfYear == today.monthOfYear && date.dayOfMonth == today.dayOfMonth && date.year < today.year
        }.sortedByDescending { it.sourceSolarDate }
    }
}
