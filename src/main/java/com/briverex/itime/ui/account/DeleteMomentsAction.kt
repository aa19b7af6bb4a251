/*
 * A no-argument callback that removes all the given moments from the repository and then closes
 * the dialog.
 */
package com.briverex.itime.ui.account

import android.content.DialogInterface
import com.briverex.itime.bean.Moment
import app.moment.MomentRepository

class DeleteMomentsAction(
  private val moments: List<Moment>,
  private val dialog: DialogInterface
) : () -> Unit {

  override fun invoke() {
    MomentRepository.deleteAll(moments)
    // The dialog closes only after deleteAll returns, so if deleteAll throws, the dialog stays
    // open.
    dialog.dismiss()
  }
}
