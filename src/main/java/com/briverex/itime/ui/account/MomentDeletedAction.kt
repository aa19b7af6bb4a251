/*
 * Deletes one moment by its uuid, reports it to the analytics tracker along with the current user,
 * and then opens the trash dialog.
 */
package com.briverex.itime.ui.account

import com.briverex.itime.bean.Moment
import com.briverex.itime.util.AnalyticsTracker
import app.moment.MomentRepository

class MomentDeletedAction(
  private val moment: Moment,
  private val activity: ProfileActivity
) : () -> Unit {

  override fun invoke() {
    MomentRepository.deleteByUuid(moment.uuid)
    // The moment object is still in memory here, so tracking can use it after the repository
    // delete.
    AnalyticsTracker.track(activity, moment, activity.currentUser)
    activity.showTrashDialog()
  }
}
