package com.briverex.itime.ui.moment

import androidx.core.os.bundleOf
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.ext.getDetailedDateText

/** The detail card of an anniversary: as a countdown card, with the count of years in its date line. */
class AnniversaryFragment : MomentFragment() {

    companion object {
        fun newInstance(id: Long) = AnniversaryFragment().apply { arguments = bundleOf("id" to id) }

        fun tag() = "AnniversaryFragment"
    }

    override fun infoText(moment: Moment) = moment.getDetailedDateText(showWeek = true, showAnniversary = true)
}
