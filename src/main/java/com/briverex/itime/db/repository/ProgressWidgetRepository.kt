/*
 * Thin wrapper over DBBox.progressBox. Each method passes its call straight to the ObjectBox box,
 * with no filtering, checks or state of its own.
 */
package com.briverex.itime.db.repository

import com.briverex.itime.bean.ProgressWidget
import com.briverex.itime.db.DBBox
import io.objectbox.Box

@Deprecated("")
object ProgressWidgetRepository {

    private val box: Box<ProgressWidget>
        get() = DBBox.progressBox

    fun all(): List<ProgressWidget> = box.all

    fun get(id: Long): ProgressWidget? = box.get(id)

    fun put(progressWidget: ProgressWidget) {
        box.put(progressWidget)
    }

    fun remove(id: Long) = box.remove(id)

    fun removeAll() = box.removeAll()
}
