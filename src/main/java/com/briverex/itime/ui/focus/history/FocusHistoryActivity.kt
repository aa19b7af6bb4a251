/*
 * Lists the focus histories of the scene passed in the "id" extra (-1 when absent) through
 * FocusHistoryViewModel. The activity sets sceneId, calls loadHistory, and updates the list and
 * the empty text whenever viewModel.history changes. A tap on a row's child view asks for
 * confirmation, then deletes that history and reloads.
 */
package com.briverex.itime.ui.focus.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.databinding.ActivityFoucusHistoryBinding

/** The focus records of one scene (extra "id"), newest first; each can be deleted. */
class FocusHistoryActivity : BaseActivity() {

    private val viewModel: FocusHistoryViewModel by viewModels()
    private val adapter = PomodoroHistoryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivityFoucusHistoryBinding>(this, R.layout.activity_foucus_history)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        viewModel.sceneId = intent.getLongExtra("id", -1)
        binding.backImage.setOnClickListener { finish() }
        binding.historyList.layoutManager = LinearLayoutManager(this)
        binding.historyList.adapter = adapter
        adapter.setOnItemChildClickListener { _, _, position ->
            val history = adapter.getItem(position)
            AlertDialog.Builder(this)
                .setMessage(R.string.delete_focus_history)
                .setPositiveButton(R.string.delete) { _, _ ->
                    viewModel.deleteHistory(history)
                    // Reloading after the delete refreshes both the list and the empty text.
                    viewModel.loadHistory()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
        viewModel.history.observe(this) { list ->
            adapter.setList(list)
            binding.emptyText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.loadHistory()
    }

    companion object {
        /**
         * Opens the screen for sceneId, stored under the "id" key that onCreate reads.
         */
        fun start(context: Context, sceneId: Long) {
            context.startActivity(Intent(context, FocusHistoryActivity::class.java).putExtra("id", sceneId))
        }
    }
}
