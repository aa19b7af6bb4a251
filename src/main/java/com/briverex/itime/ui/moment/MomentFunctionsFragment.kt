/*
 * Binds the detail's top-bar buttons and three switches to the moment with the "id" argument.
 * moment() reloads the moment from MomentRepository on every call, so each handler works on the
 * stored copy, and it throws if the moment is gone. Turning a notification, shortcut or calendar
 * entry on queues RefreshWorker so the change is applied. The format button opens a web page
 * carrying the id and the current format.
 */
package com.briverex.itime.ui.moment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.moment.MomentRepository
import app.moment.MomentService
import com.briverex.itime.R
import com.briverex.itime.activity.web.VueActivity
import com.briverex.itime.bean.CalendarEvent
import com.briverex.itime.db.repository.CalendarEventRepository
import com.briverex.itime.service.worker.RefreshWorker
import com.briverex.itime.ui.fragment.PreferencesFragment
import com.briverex.itime.util.NotificationUtils

/** The detail's top bar: back, full screen (immersive mode), and the moment's notification, shortcut, calendar and format. */
class MomentFunctionsFragment : Fragment() {

    companion object {
        fun newInstance(id: Long) = MomentFunctionsFragment().apply { arguments = bundleOf("id" to id) }

        fun tag() = "MomentFunctionsFragment"
    }

    private val detailViewModel by activityViewModels<DetailViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_moment_functions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_back)!!.setOnClickListener { requireActivity().finish() }
        view.findViewById<View>(R.id.btn_fullscreen)!!.setOnClickListener { detailViewModel.toggleImmersiveMode() }
        // Without an argument this reads 0, not -1 as the other detail fragments use.
        val id = requireArguments().getLong("id")
        fun moment() = MomentRepository.findById(id)!!
        // isChecked is set before the listener is attached, so the stored state shown at start
        // does not fire the handler.
        fun switch(viewId: Int, on: Boolean, onChange: (CompoundButton, Boolean) -> Unit) =
            view.findViewById<CompoundButton>(viewId)!!.apply { isChecked = on; setOnCheckedChangeListener(onChange) }
        // Turning the switch on marks the moment as notified and queues a refresh; turning it off
        // only cancels the notification with this id.
        switch(R.id.switch_notification, moment().showNotification) { _, on ->
            if (on) { NotificationUtils.markAsNotified(moment()); RefreshWorker.enqueue(requireContext()) }
            else NotificationUtils.cancelNotification(requireContext(), id)
        }
        switch(R.id.switch_shortcut, moment().showShortcut) { _, on ->
            MomentRepository.update(moment().apply { showShortcut = on })
            RefreshWorker.enqueue(requireContext())
        }
        // Starts checked when a calendar event with the moment's id exists. If access is refused,
        // unchecking the switch fires this listener again with on false, which calls
        // removeCalendarEvent.
        switch(R.id.switch_calendar, CalendarEventRepository.exists(id)) { button, on ->
            if (!on) MomentService.removeCalendarEvent(requireContext(), id)
            else PreferencesFragment.requestCalendarAccess({
                // The event takes the moment's own id, which is what exists(id) checks above.
                CalendarEventRepository.put(CalendarEvent().also { it.id = id; it.moment.target = moment() })
                RefreshWorker.enqueue(requireContext())
            }, { button.isChecked = false })
        }
        view.findViewById<View>(R.id.btn_countdown_format)!!.setOnClickListener {
            // The format is put into the query as it is stored, without URL encoding.
            VueActivity.start(requireContext(), "${VueActivity.countdownFormatPath}?id=$id&format=${moment().countdownFormat}")
        }
    }
}
