/*
 * Shows a vertical list of label rows in a bottom sheet and passes selection changes on to the
 * adapter it was given.
 */
package com.briverex.itime.ui.label

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.briverex.itime.R
import com.briverex.itime.bean.Label

/** The label filter sheet of the moments tab. */
class LabelSettingsDialog(context: Context) : BottomSheetDialog(context) {
    private val recyclerView: RecyclerView
    /**
     * Stays null until setAdapter runs, and until then setSelectedLabels does nothing, so the
     * adapter must be set first.
     */
    private var adapter: LabelSettingsAdapter? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_label_settings, null)
        recyclerView = root.requireViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        setContentView(root)
    }

    fun setAdapter(adapter: LabelSettingsAdapter) {
        this.adapter = adapter
        recyclerView.adapter = adapter
    }

    fun setSelectedLabels(labels: List<Label>) {
        adapter?.setSelectedLabels(labels)
    }
}
