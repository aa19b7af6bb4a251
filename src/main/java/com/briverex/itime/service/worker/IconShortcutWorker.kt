/*
 * Rebuilds the launcher's dynamic shortcuts from moments that have shortcuts enabled. doWork asks
 * WorkUtils.clearShortcutsIfEmpty whether to go on, and if it returns true posts updateTask to the
 * main thread. There all dynamic shortcuts are removed and up to four moments are added again.
 */
package com.briverex.itime.service.worker

import android.content.Context
import android.content.pm.ShortcutManager
import androidx.annotation.RequiresApi
import androidx.work.WorkerParameters
import com.briverex.itime.util.WorkUtils
import com.briverex.itime.util.updateShortcut
import app.moment.MomentRepository

class IconShortcutWorker(val context: Context, workerParameters: WorkerParameters) : BaseWorker(context, workerParameters) {

    companion object {

        @RequiresApi(25)
        private fun refreshShortcuts(instance: IconShortcutWorker) {
            val shortcutManager = instance.context.getSystemService(ShortcutManager::class.java)
            shortcutManager!!.removeAllDynamicShortcuts()
            val list = MomentRepository.findShortcutEnabled()
            // Caps the count at four; with six enabled moments, only the first four in repository
            // order get shortcuts.
            for (i in 0 until Math.min(list.size, 4)) {
                list[i].updateShortcut(instance.context)
            }
        }

    }

    @RequiresApi(25)
    var updateTask: Runnable = Runnable { refreshShortcuts(this) }

    override fun doWork(): Result {
        if (WorkUtils.clearShortcutsIfEmpty(context)) {
            handler.post(updateTask)
        }
        return Result.success()
    }

}
