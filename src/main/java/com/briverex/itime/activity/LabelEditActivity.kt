/*
 * Hosts the label editing screen. A label id from the intent extra is loaded and passed to the
 * view model. The activity shows a native multi-choice dialog whenever the view model's
 * pickingMoments turns true. The delete callback given to LabelEditUI removes the label from the
 * box and closes the screen.
 */
package com.briverex.itime.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import app.moment.LabelRepository
import app.moment.MomentRepository
import com.briverex.itime.R
import com.briverex.itime.databinding.ActivityLabelEditBinding
import com.briverex.itime.db.DBBox

/** Hosts LabelEditUI: rename a label, choose its moments, delete it (its moments stay). */
class LabelEditActivity : BaseActivity() {
    private val vm: LabelEditViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLabelEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleLayout.setTitle(getString(R.string.edit_label))
        binding.titleLayout.backButton.setOnClickListener { finish() }
        // A missing extra reads as 0, the default that start() also passes. Only a label that is
        // found is handed to the view model.
        val label = LabelRepository.findById(intent.getLongExtra(EXTRA_ID, 0L))
        if (label != null) vm.updateLabel(label)
        // Each change of pickingMoments to true opens a new picker.
        vm.pickingMoments.observe(this) { if (it) pickMoments() }
        binding.composeView.setContent {
            LabelEditUI(vm) {
                // Removes the label currently in the view model, if there is one.
                vm.label.value?.let { DBBox.labelBox.remove(it) }
                finish()
            }
        }
    }

    private fun pickMoments() {
        val all = MomentRepository.findActiveNonTimeUsage()
        val chosen = vm.moments.value.orEmpty().map { it.id }.toSet()
        // Preselects the moments whose ids are already chosen. For example, choosing ids 3 and 7
        // checks just those rows.
        val checked = BooleanArray(all.size) { all[it].id in chosen }
        // Taps change the checked array in place. OK posts the checked moments in list order.
        // Every way of closing the dialog, OK included, ends picking.
        AlertDialog.Builder(this).setTitle(R.string.events)
            .setMultiChoiceItems(all.map { it.name }.toTypedArray(), checked) { _, i, on -> checked[i] = on }
            .setPositiveButton(android.R.string.ok) { _, _ -> vm.postMoments(all.filterIndexed { i, _ -> checked[i] }) }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { vm.stopPickingMoments() }
            .show()
    }

    companion object {
        const val EXTRA_ID = "id"

        /**
         * With the default of 0, the screen starts without a stored label.
         */
        fun start(context: Context, labelId: Long = 0L) =
            context.startActivity(Intent(context, LabelEditActivity::class.java).putExtra(EXTRA_ID, labelId))
    }
}
