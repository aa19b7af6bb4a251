/*
 * Lists pomodoro scenes from the repository's LiveData in a RecyclerView and offers a button to
 * add one. Each emission, observed for the view's lifetime, replaces the adapter list. The adapter
 * lives as long as the fragment, so a recreated view reuses it. The add button opens the web route
 * for adding a scene, unless the user is not premium and already has five or more scenes; in that
 * case a tip dialog is shown instead.
 */
package com.briverex.itime.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briverex.itime.R
import com.briverex.itime.activity.web.VueActivity
import com.briverex.itime.databinding.FragmentPomodoroListBinding
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.ui.adapter.PomodoroSceneAdapter
import com.briverex.itime.ui.dialog.TipDialog
import account.AccountManager

@StabilityInferred(parameters = 0)
class PomodoroSceneListFragment : BaseFragment(), View.OnClickListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var binding: FragmentPomodoroListBinding
    private val adapter by lazy { PomodoroSceneAdapter() }
    private val sceneLiveData by lazy { PomodoroSceneRepository.liveData() }

    companion object {
        fun createInstance(): PomodoroSceneListFragment {
            return PomodoroSceneListFragment().apply { arguments = Bundle() }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPomodoroListBinding.inflate(inflater)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.fab.setOnClickListener { _ ->
            if (!AccountManager.isPremium() && (PomodoroSceneRepository.count() >= 5)) {
                TipDialog(requireContext()).display()
            } else {
                VueActivity.start(requireContext(), "/pomodoro/scene/add")
            }
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Redraws the current rows on every resume without fetching a new list.
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = findView(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed and is
        // added again in the next onViewCreated.
        sceneLiveData.observe(viewLifecycleOwner) { list ->
            adapter.setList(list)
        }

    }

    override fun onClick(v: View?) {
    }
}
