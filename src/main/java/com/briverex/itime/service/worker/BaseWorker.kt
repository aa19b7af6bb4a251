/*
 * Gives each synchronous WorkManager worker a Handler bound to the app's main looper, so
 * subclasses can post tasks onto the main thread.
 */
package com.briverex.itime.service.worker

import android.content.Context
import android.os.Handler
import androidx.work.Worker
import androidx.work.WorkerParameters

abstract class BaseWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    private val mainHandler = Handler(context.mainLooper)

    protected val handler: Handler
        get() = mainHandler
}
