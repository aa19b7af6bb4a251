package com.briverex.itime.ui.fragment

import app.moment.MomentService
import com.briverex.itime.bean.Moment
import com.google.android.material.snackbar.Snackbar

/** Unless Undo was tapped, the delete is finished: notifications, alarms, calendar link, sync. */
class DeleteSnackbarCallback(private val fragment: MomentListFragment, private val moment: Moment) :
    Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        if (event != DISMISS_EVENT_ACTION && fragment.isAdded) MomentService.deleteMomentWithData(fragment.requireContext(), moment)
    }
}

/** Unless Undo was tapped, the archive is finished the same way. */
class ArchiveSnackbarCallback(private val fragment: MomentListFragment, private val moment: Moment) :
    Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        if (event != DISMISS_EVENT_ACTION && fragment.isAdded) MomentService.deleteMomentWithData(fragment.requireContext(), moment, true)
    }
}
