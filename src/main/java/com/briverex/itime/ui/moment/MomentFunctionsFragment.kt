package com.briverex.itime.ui.moment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.briverex.itime.R

/** The detail's top bar: back, and full screen (immersive mode). */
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
        view.findViewById<View>(R.id.btn_fullscreen)!!.setOnClickListener { detailViewModel.toggleFlag() }
    }
}
