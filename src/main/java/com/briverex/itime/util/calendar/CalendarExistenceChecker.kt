/*
 * Tells whether a content provider table holds a row with a given id. It queries only the id
 * column, binds the id as a selection argument and counts the rows returned.
 */
package com.briverex.itime.util.calendar

import android.content.Context
import android.net.Uri

object CalendarExistenceChecker {

    fun exists(context: Context, id: Long, uri: Uri, idField: String): Boolean {
        var count = 0
        val cursor =
            context.contentResolver.query(
                uri,
                arrayOf(idField),
                "$idField = ?",
                arrayOf(id.toString()),
                null,
            )
        // A null cursor leaves count at 0, so a failed query reports false.
        cursor?.let {
            count = it.count
            it.close()
        }
        return count > 0
    }

}
