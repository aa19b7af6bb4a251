/*
 * Builds the colour picker in code: a five-column grid of 48 dp swatches. The colours come from
 * the time_progress_colors array, followed by five greys from white to black. Each swatch sets the
 * hosting activity's result to RESULT_OK with the colour as an int extra and finishes the
 * activity, so the caller receives the colour in its activity result.
 */
package com.briverex.itime.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import androidx.fragment.app.Fragment
import com.briverex.itime.R
import com.briverex.itime.util.ext.dpToPx

/** A grid of colours; tapping one ends the activity with it as the result extra "color". */
class ColorFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val grid = GridLayout(requireContext()).apply { columnCount = 5; setPadding(8.dpToPx(), 8.dpToPx(), 8.dpToPx(), 8.dpToPx()) }
        // With, for example, 10 array colours the grid holds 15 swatches in three rows of five.
        val colors = resources.getIntArray(R.array.time_progress_colors).toList() +
            listOf(Color.WHITE, Color.LTGRAY, Color.GRAY, Color.DKGRAY, Color.BLACK)
        colors.forEach { color ->
            grid.addView(View(requireContext()).apply {
                setBackgroundColor(color)
                setOnClickListener {
                    requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("color", color))
                    requireActivity().finish()
                }
            }, GridLayout.LayoutParams().apply { width = 48.dpToPx(); height = 48.dpToPx(); setMargins(6.dpToPx(), 6.dpToPx(), 6.dpToPx(), 6.dpToPx()) })
        }
        return grid
    }

    companion object {
        fun newInstance(type: Int): ColorFragment = ColorFragment().apply { arguments = Bundle().apply { putInt("type", type) } }
    }
}
