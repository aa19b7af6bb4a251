/*
 * Lists every font key in FONTS as a row of sample digits drawn in that typeface, inside a scroll
 * view. Tapping a row stores the key in the fontPath preference, replaces FontManager's current
 * typeface and moves the check mark. rows maps each key to its view so that markSelected can
 * restyle all of them.
 */
package com.briverex.itime.ui.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.util.FontManager

/** The numerals typeface picker: each font shows sample numerals; a tap stores it and applies it at once. */
class FontFragment : BaseFragment() {

    // read at start by FontInitTask
    private var fontPath by Preference("Ab0kiphi", FontManager.FONT_FUTURA_BOOK)
    private val rows = mutableMapOf<String, TextView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        for (path in FONTS) {
            rows[path] = TextView(context).apply {
                // Only the default-font row also shows the localized default label before the
                // digits.
                text = if (path == FontManager.DEFAULT_FONT_KEY) getString(R.string.font_default) + "  0123456789" else "0123456789"
                typeface = FontManager.instance.loadTypeface(path)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
                gravity = Gravity.CENTER_VERTICAL
                // This padding is in raw pixels, not dp.
                setPadding(48, 24, 48, 24)
                setOnClickListener { select(path) }
                list.addView(this)
            }
        }
        markSelected()
        return ScrollView(context).apply { addView(list) }
    }

    fun select(path: String) {
        fontPath = path
        // The key is stored before the typeface is loaded. If loadTypeface returns null, the
        // preference already holds the new key while the current typeface and the check mark stay
        // as they were.
        FontManager.instance.currentTypeface = FontManager.instance.loadTypeface(path) ?: return
        markSelected()
    }

    /**
     * The check mark goes at the end of the row whose key equals fontPath and is cleared on every
     * other row; the tint is reapplied to each row.
     */
    private fun markSelected() = rows.forEach { (path, view) ->
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (path == fontPath) R.drawable.ic_check_white_24dp else 0, 0)
        view.compoundDrawableTintList = ColorStateList.valueOf(requireContext().getColor(R.color.icon))
    }

    companion object {
        val FONTS = with(FontManager) {
            listOf(
                DEFAULT_FONT_KEY, FONT_FUTURA_BOOK, BIG_SHOULDERS_FONT, KOLLEKTIF_BOLD_FONT, BALSAMIQ_SANS_FONT,
                FRIED_CHURROS_FONT, FASTER_ONE_FONT, DIGITAL_7_MONO_FONT, MAJOR_MONO_DISPLAY_FONT, MONOFETT_FONT,
                MONOTON_FONT, NIXIE_ONE_FONT, OLDENBURG_FONT, ORBITRON_FONT, PERMANENT_MARKER_FONT, RIBEYE_MARROW_FONT,
                SHADOWS_INTO_LIGHT_FONT, SHADOWS_INTO_LIGHT_TWO_FONT, VIBES_FONT, ZCOOL_KUAILE_FONT,
                ZILLA_SLAB_HIGHLIGHT_FONT, VAST_SHADOW_FONT, TIMEBURNER_BOLD_FONT
            )
        }
    }
}
