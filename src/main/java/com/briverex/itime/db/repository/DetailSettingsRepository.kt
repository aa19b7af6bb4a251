/*
 * Single-row settings store: findFirst returns the first stored row, creating and saving a default
 * one when none exist.
 */
package com.briverex.itime.db.repository

import com.briverex.itime.bean.DetailSettings
import com.briverex.itime.db.DBBox
import io.objectbox.Box

object DetailSettingsRepository {

    val box: Box<DetailSettings> get() = DBBox.detailSettingsBox

    fun findFirst(): DetailSettings {
        val settings = box.all
        return if (settings.isEmpty()) {
            // Saving the new default means later calls find and return this same row.
            DetailSettings().also { box.put(it) }
        } else {
            settings.first()
        }
    }

    fun put(settings: DetailSettings) {
        box.put(settings)
    }
}
