/*
 * Boot step that restores the saved typeface. It initializes FontManager, reads the stored font
 * path (Futura Book if none is stored), and loads it as the current typeface; needWait makes
 * startup wait for this.
 */
package com.briverex.itime.util.boottask

import androidx.preference.PreferenceManager

import com.briverex.itime.util.FontManager

import startup.BootTask

/**
 * 字体
 */
class FontInitTask : BootTask() {

    override fun run() {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        // FontManager must be initialized before instance is used below.
        FontManager.init(context)
        val fontPath =
            preference.getString("Ab0kiphi", FontManager.FONT_FUTURA_BOOK)
        FontManager.instance.currentTypeface =
            FontManager.instance.loadTypeface(fontPath!!)
    }

    override fun needWait(): Boolean {
        return true
    }
}
