/*
 * Shows one moment as a card. Text colours come from the DetailViewModel it shares with its
 * activity. onViewCreated binds and styles the views before calling super, because the base
 * class's onViewCreated starts the LiveData subscription whose onChanged writes to those views.
 * Each emission sets the name, hands the moment to the CountdownView and fills the info line from
 * infoText. Resume and pause are passed on to the countdown view so that it ticks only while the
 * fragment is resumed.
 */
package com.briverex.itime.ui.moment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.ui.text.CountdownView
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.getDisplayDate

/** The detail card of a countdown-like moment: its name, the live countdown and its date. */
open class MomentFragment : BaseDetailFragment() {

    companion object {
        fun newInstance(id: Long) = MomentFragment().apply { arguments = bundleOf("id" to id) }

        fun tag() = "MomentFragment"
    }

    /**
     * Scoped to the activity, so every detail fragment of the screen reads the same text colour.
     */
    private val detailViewModel by activityViewModels<DetailViewModel>()
    private lateinit var nameView: TextView
    private lateinit var infoView: TextView
    private lateinit var countdownView: CountdownView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_moment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        nameView = view.findViewById<TextView>(R.id.tv_name)!!
        infoView = view.findViewById<TextView>(R.id.tv_info)!!
        countdownView = view.findViewById<CountdownView>(R.id.countdown_view)!!
        nameView.setTextColor(detailViewModel.textColor)
        infoView.setTextColor(detailViewModel.textColor)
        countdownView.applyStyle()
        countdownView.setMargin(dpToPx(8))
        // Sizes for the number and the unit label, as CountdownView interprets them.
        countdownView.setItemTextSize(28f, 12f)
        countdownView.setTextColor(detailViewModel.textColor)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onChanged(moments: List<Moment>) {
        super.onChanged(moments)
        // When the moment is gone, the views keep their last content.
        val m = moment ?: return
        nameView.text = m.name
        countdownView.moment = m
        infoView.text = infoText(m)
    }

    /**
     * Overridden by subclasses; AnniversaryFragment, for instance, adds the weekday and the count
     * of years.
     */
    protected open fun infoText(moment: Moment): String = moment.getDisplayDate()

    /**
     * The base onResume also enables the rotation listener when one was created.
     */
    override fun onResume() {
        super.onResume()
        countdownView.onResume()
    }

    override fun onPause() {
        super.onPause()
        countdownView.onPause()
    }
}
