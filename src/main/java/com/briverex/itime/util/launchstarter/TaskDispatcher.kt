/*
 * The latch counts only the background tasks that need waiting. Main-thread tasks run inline in
 * start, so they are already done when it returns. runTask logs a failing task and carries on, so
 * one exception stops neither the other tasks nor the latch. context must be set through init
 * before anything reads it.
 */
package com.briverex.itime.util.launchstarter

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import startup.BootTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Runs the boot tasks: main-thread tasks in start(), the others on a worker pool; await() blocks
 * until every task that needs waiting has finished.
 */
class TaskDispatcher private constructor() {

    private val tasks = mutableListOf<BootTask>()
    private var waitLatch = CountDownLatch(0)

    fun addTask(task: BootTask): TaskDispatcher {
        tasks.add(task)
        return this
    }

    fun start() {
        // The latch is rebuilt before any task is queued. Example: A (needWait, background), B
        // (background) and C (main thread) give a count of 1.
        waitLatch = CountDownLatch(tasks.count { it.needWait() && !it.runOnMainThread() })
        tasks.filterNot { it.runOnMainThread() }.forEach { task ->
            executor.execute {
                runTask(task)
                // runTask catches exceptions, so a failing task still counts down and releases
                // await.
                if (task.needWait()) waitLatch.countDown()
            }
        }
        // Background tasks are queued first, so they can run while these block the caller.
        tasks.filter { it.runOnMainThread() }.forEach(::runTask)
    }

    fun await() {
        waitLatch.await()
    }

    private fun runTask(task: BootTask) {
        try {
            task.run()
        } catch (e: Exception) {
            LogUtils.e("${task.javaClass.simpleName} failed", e)
        }
    }

    companion object {
        /**
         * It is shared by all instances, so at most two background tasks run at once.
         */
        private val executor = Executors.newFixedThreadPool(2)

        @JvmStatic
        lateinit var context: Context
            private set

        fun init(context: Context) {
            this.context = context.applicationContext
        }

        fun createInstance() = TaskDispatcher()
    }
}
