/*
 * Parses a pomodoro scene from JSON, stamps it, marks it unsynced, stores it and then enqueues an
 * upload worker. get returns one stored scene as JSON.
 */
package com.briverex.itime.js

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.api.utils.GsonUtil
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.service.worker.sync.UploadPomodoroWorker

import org.joda.time.DateTime

class PomodoroSceneJsBridge(var activity: Activity, var webView: WebView) {

    @JavascriptInterface
    fun save(pomodoroSceneJson: String){
        LogUtils.d("save pomodoroSceneJson: $pomodoroSceneJson");

        val now = DateTime.now()
        val pomodoroScene = GsonUtil.getGson().fromJson(pomodoroSceneJson, PomodoroScene::class.java)
        pomodoroScene.updateTime = now
        pomodoroScene.isSynced = false
        // Only a scene without a create time gets now, so re-saving keeps its first creation time
        // while updateTime moves.
        if (pomodoroScene.createTime == null) {
            pomodoroScene.createTime = now
        }
        PomodoroSceneRepository.save(pomodoroScene)

        // 番茄时钟上传队列
        UploadPomodoroWorker.enqueue(activity)
    }

    @JavascriptInterface
    fun get(id: String): String? {
        val data = PomodoroSceneRepository.get(id.toLong())
        // A null scene becomes the text "null", not a null return.
        return GsonUtil.getGson().toJson(data)
    }
}
