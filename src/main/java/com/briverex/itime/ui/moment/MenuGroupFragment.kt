/*
 * Wires three buttons of the moment detail to other screens. Each screen is addressed by class
 * name under com.briverex.itime.activity and is passed the moment id as "id". Edit and share just
 * start their screen, and share picks the birthday screen when the moment's type is BIRTHDAY. The
 * background button goes through an activity-result launcher: on RESULT_OK the returned "url" is
 * stored as the video or picture background, and the host activity restarts with its own intent so
 * the detail is rebuilt.
 */
package com.briverex.itime.ui.moment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.moment.MomentRepository
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MediaType
import com.briverex.itime.api.result.enums.MomentType

/**
 * The detail's actions: edit the moment, share it, and pick its background or the detail
 * settings (MediaPickerActivity). A picked background is saved to the moment and the detail
 * reopens with it.
 */
class MenuGroupFragment : Fragment() {

    companion object {
        fun newInstance(id: Long) = MenuGroupFragment().apply { arguments = bundleOf("id" to id) }

        fun tag() = "MenuGroupFragment"
    }

    /**
     * Read again on each use. requireArguments throws if no arguments were set, which newInstance
     * prevents.
     */
    private val momentId get() = requireArguments().getLong("id", -1L)

    /**
     * Registered as a field initializer, before the fragment is created, as
     * registerForActivityResult requires.
     */
    private val pickBackground = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.getStringExtra("url")?.let { url -> setBackground(url, it.data?.getStringExtra("type")) }
            // The restart happens on any RESULT_OK, even when no url came back.
            requireActivity().run { finish(); startActivity(intent) }
        }
    }

    private fun setBackground(url: String, type: String?) {
        val moment = MomentRepository.findById(momentId) ?: return
        // The type is compared with the enum's name, so a missing or different type stores a
        // picture. Clearing the other path leaves only one kind of background set.
        if (type == MediaType.VIDEO.name) {
            moment.bgVideoPath = url
            moment.bgPicturePath = null
        } else {
            moment.bgPicturePath = url
            moment.bgVideoPath = null
        }
        MomentRepository.updateMoment(moment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_menu_group, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_edit)!!.setOnClickListener { open("AddActivity") }
        view.findViewById<View>(R.id.btn_share)!!.setOnClickListener {
            // A moment that cannot be found counts as not a birthday.
            val birthday = MomentRepository.findById(momentId)?.type == MomentType.BIRTHDAY
            open(if (birthday) "BirthdayShareActivity" else "ShareMomentActivity")
        }
        view.findViewById<View>(R.id.btn_background)!!.setOnClickListener {
            pickBackground.launch(intentOf("MediaPickerActivity"))
        }
    }

    private fun open(activity: String) = startActivity(intentOf(activity))

    /**
     * Class names are plain strings, so a renamed activity fails only at run time, with
     * ActivityNotFoundException.
     */
    private fun intentOf(activity: String) =
        Intent().setClassName(requireContext(), "com.briverex.itime.activity.$activity").putExtra("id", momentId)
}
