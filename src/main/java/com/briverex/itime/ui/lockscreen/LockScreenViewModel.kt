/*
 * Exposes ObjectBox-backed LiveData of the moments whose deleteAt and archivedAt are both null,
 * meaning the active ones. The query is built lazily on first access, and moments is a mutable
 * list that lives as long as the ViewModel.
 */
package com.briverex.itime.ui.lockscreen

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.Moment_
import com.briverex.itime.db.DBBox
import io.objectbox.android.ObjectBoxLiveData

@StabilityInferred(parameters = 0)
class LockScreenViewModel : ViewModel() {

  val moments = ArrayList<Moment>()
  val momentLiveData by lazy {
    ObjectBoxLiveData(
      DBBox.momentBox.query()
        .isNull(Moment_.deleteAt)
        .isNull(Moment_.archivedAt)
        .build()
    )
  }
}
