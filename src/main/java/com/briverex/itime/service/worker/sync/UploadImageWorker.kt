/*
 * Uploads the images of active moments for a logged-in account and replaces each moment's local
 * image path with the uploaded URL. doWork gathers the image files that exist into OssFile entries
 * keyed by moment uuid and hands them to the batch uploader. It then blocks on a CountDownLatch
 * sized to the file count until each file has called onProgress or onFailure. Every return path
 * reports success, so failed uploads are only logged.
 */
package com.briverex.itime.service.worker.sync

import android.content.Context
import androidx.work.WorkerParameters
import account.AccountManager
import app.moment.MomentRepository
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.api.Api
import com.briverex.itime.api.OssApi
import com.briverex.itime.api.oss.OssFile
import com.briverex.itime.api.result.ResultError
import com.briverex.itime.service.worker.BaseWorker
import com.briverex.itime.util.FileSaver
import java.io.File
import java.util.concurrent.CountDownLatch

class UploadImageWorker(val appContext: Context, workerParameters: WorkerParameters) :
    BaseWorker(appContext, workerParameters) {

    override fun doWork(): Result {
        if (!AccountManager.isLogin()) return Result.success()

        val moments = MomentRepository.findActiveNonTimeUsage()
        val files: MutableList<OssFile> = mutableListOf()
        for (moment in moments) {
            // If FileSaver cannot resolve the image, the stored string is used as a plain path; a
            // null image becomes File(""), which does not exist and is skipped.
            val file = FileSaver.resolveFile(moment.image) ?: File(moment.image.orEmpty())
            if (file.exists()) {
                val ossFile = OssFile()
                ossFile.file = file
                ossFile.uuid = moment.uuid
                files.add(ossFile)
            }
        }
        if (files.isEmpty()) return Result.success()
        // The latch holds one count per file, so three files need three callbacks, in any mix of
        // onProgress and onFailure, before await returns.
        val downLatch = CountDownLatch(files.size)
        LogUtils.i("执行上传图片任务，数量：${files.size}")
        OssApi.getInstance().uploadOssFiles(
            appContext,
            files,
            "moment",
            object : Api.BatchResultsCallback<OssFile> {
                override fun onProgress(
                    currentProgress: Int,
                    totalProgress: Int,
                    ossFile: OssFile
                ) {
                    val uuid = ossFile.uuid
                    // The moment is loaded again by uuid instead of reusing the object from the
                    // list above.
                    val moment = MomentRepository.findByUuid(uuid)!!
                    moment.image = ossFile.url
                    moment.needUpdate = true
                    MomentRepository.update(moment, false)
                    LogUtils.i("执行上传图片任务，当前:$currentProgress 总共:$totalProgress")
                    downLatch.countDown()
                }

                override fun onFailure(index: Int, error: ResultError) {
                    // The index is used to look up files, so it is taken as the position in the
                    // submitted list.
                    LogUtils.e("执行上传图片任务出错，当前:$index 错误信息:${error.message}\n 文件:${files[index].file.absoluteFile}")
                    downLatch.countDown()
                }

                // This callback only logs; the latch, not onFinish, decides when doWork continues.
                override fun onFinish() {
                    LogUtils.i("上传图片任务结束")
                }
            }
        )
        // Wait until every file has reported either success or failure
        try {
            // Waits with no timeout on the worker's own thread.
            downLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: Throwable) {
        }
        return Result.success()
    }
}
