/*
 * Runs a pomodoro timer as a foreground service that turns start, pause, resume, stop, commit,
 * drop, restore and close commands into calls on the shared ClockWork and mirrors its state in an
 * ongoing notification and home-screen widgets. Callers and notification buttons send explicit
 * service intents carrying "id" and "action" extras. onStartCommand promotes the service to the
 * foreground on its first command and then dispatches on the action. ClockWork reports back
 * through the Listener callbacks, which rebuild the notification, refresh widgets, play alerts and
 * save PomodoroHistory records queued for upload. The listener is registered in onCreate and
 * removed in onDestroy, so callbacks arrive only while the service exists.
 */
package com.briverex.itime.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.VibrateUtils
import com.briverex.itime.R
import com.briverex.itime.bean.PomodoroHistory
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.service.worker.sync.UploadPomodoroWorker
import com.briverex.itime.ui.focus.ClockWork
import com.briverex.itime.ui.focus.PomoSettings
import com.briverex.itime.ui.focus.PomodoroClockActivity
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.PendingIntentFlags
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.ext.formatDuration
import com.briverex.itime.util.ext.sumDurations
import com.briverex.itime.widget.small.SmallFocusWidgetHolder
import org.joda.time.DateTime
import org.joda.time.Duration
import app.moment.WidgetRepository

class PomodoroService : Service(), ClockWork.Listener {

    companion object {
        const val ACTION_STOP = 200
        const val ACTION_START = 201
        const val ACTION_RESTORE = 202
        const val ACTION_CLOSE = 203
        const val ACTION_RESUME = 205
        const val ACTION_PAUSE = 206
        const val ACTION_COMMIT = 207
        const val ACTION_DROP = 208
        const val REQUEST_CODE_HOVER = 209
        private const val NOTIFICATION_ID = 9995

        /**
         * Each helper here uses startForegroundService, so the service must post a foreground
         * notification promptly; onStartCommand does this before it reads any extras.
         */
        fun start(context: Context, id: Long) {
            val intent = Intent(context, PomodoroService::class.java)
            intent.putExtra("id", id)
            intent.putExtra("action", ACTION_START)
            context.startForegroundService(intent)
        }

        /**
         * startBreak is sent as the "break" extra, and onStartCommand also defaults it to true
         * when it is absent. A commit from the notification button, which carries no such extra,
         * therefore starts a break too.
         */
        fun commit(context: Context, id: Long, startBreak: Boolean = true) {
            val intent = Intent(context, PomodoroService::class.java)
            intent.putExtra("id", id)
            intent.putExtra("action", ACTION_COMMIT)
            intent.putExtra("break", startBreak)
            context.startForegroundService(intent)
        }

        fun stop(context: Context, id: Long) {
            val intent = Intent(context, PomodoroService::class.java)
            intent.putExtra("id", id)
            intent.putExtra("action", ACTION_CLOSE)
            context.startForegroundService(intent)
        }

        fun drop(context: Context, id: Long) {
            val intent = Intent(context, PomodoroService::class.java)
            intent.putExtra("id", id)
            intent.putExtra("action", ACTION_DROP)
            context.startForegroundService(intent)
        }

        fun resume(context: Context, id: Long) {
            val intent = Intent(context, PomodoroService::class.java)
            intent.putExtra("id", id)
            intent.putExtra("action", ACTION_RESUME)
            context.startForegroundService(intent)
        }

        /** Brings the service back for the clock's scene (RESTORE). */
        fun restart(context: Context, id: Long) {
            val intent = Intent(context, PomodoroService::class.java)
            intent.putExtra("id", id)
            intent.putExtra("action", ACTION_RESTORE)
            context.startForegroundService(intent)
        }
    }

    /**
     * Guards the first-command startForeground call in onStartCommand so that it runs once per
     * service instance.
     */
    private var isForegroundStarted: Boolean = false
    /**
     * Set only by ACTION_START and ACTION_RESTORE. While it is null, notifications fall back to
     * the time_usage title and the id -1, and buildUsageSummary falls back to scene id 1.
     */
    private var currentScene: PomodoroScene? = null
    private val settings = PomoSettings.getInstance()
    private val clockWork = ClockWork.getInstance()

    private val audioManager: AudioManager by lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    // 通知栏的关闭
    private fun buildCloseAction() = NotificationCompat.Action(
            R.drawable.ic_close_circle_outline, getString(R.string.close),
            createActionIntent(ACTION_CLOSE)
    )

    // 通知栏的提交
    private fun buildCommitAction() = NotificationCompat.Action(
            R.drawable.ic_check_white_24dp, getString(R.string.commit),
            createActionIntent(ACTION_COMMIT)
    )

    private fun buildDropAction() = NotificationCompat.Action(
            R.drawable.ic_close_circle_outline, getString(R.string.drop),
            createActionIntent(ACTION_DROP)
    )

    /**
     * The commit-hover layout takes priority over the timing layout. Otherwise the buttons depend
     * on clockWork.status: 0 adds pause and stop, 1 adds resume and stop and replaces the text
     * with the pausing string, and 2 adds only start. Close is appended in every case of this
     * layout.
     */
    private fun buildNotification(text: String): Notification {
        if (clockWork.isCommitHover) {
            // 第一层通知 -- 悬停的提交按钮
            return buildCommitNotification()
        }

        // 第二层通知 -- 计时中的通知
        val intent = Intent(this, PomodoroClockActivity::class.java)
        intent.putExtra("id", currentScene?.id ?: -1L)
        // Request code 205 keeps this activity PendingIntent apart from the hover one, which uses
        // REQUEST_CODE_HOVER.
        val contentIntent = PendingIntent.getActivity(this, 205, intent, PendingIntentFlags.flags())
        val builder = NotificationCompat.Builder(this, "hoh0Weemisee")
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle(currentScene?.name ?: getString(R.string.time_usage))
            .setContentIntent(contentIntent)
            .setContentText(text)

        when (clockWork.status.get()) {
            0 -> {
                builder.addAction(buildPauseAction())
                builder.addAction(buildStopAction())
            }
            1 -> {
                builder.addAction(buildResumeAction())
                builder.addAction(buildStopAction())
                builder.setContentText(getString(R.string.pausing, clockWork.timeString))
            }
            2 -> {
                builder.addAction(buildStartAction())
            }
        }

        builder.addAction(buildCloseAction())

        return builder.build()
    }

    private fun buildPauseAction() = NotificationCompat.Action(
            R.drawable.ic_pause, getString(R.string.pause), createActionIntent(
            ACTION_PAUSE))

    /**
     * Offers only commit and drop. Both route back to onStartCommand, where they act on the
     * clock's current scene.
     */
    private fun buildCommitNotification(): Notification {
        // 悬停的提交显示
        val intent = Intent(this, PomodoroClockActivity::class.java)
        intent.putExtra("id", currentScene?.id ?: -1L)
        val contentIntent = PendingIntent.getActivity(this, REQUEST_CODE_HOVER, intent, PendingIntentFlags.flags())
        val builder = NotificationCompat.Builder(this, "hoh0Weemisee")
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle(currentScene?.name ?: getString(R.string.time_usage))
            .setContentIntent(contentIntent)
            .setContentText(getString(R.string.finish_a_pomo))

        builder.addAction(buildCommitAction())
        builder.addAction(buildDropAction())

        return builder.build()
    }

    private fun buildResumeAction() = NotificationCompat.Action(
            R.drawable.ic_play, getString(R.string.continue_), createActionIntent(
            ACTION_RESUME))

    private fun buildStartAction() = NotificationCompat.Action(
            R.drawable.ic_play, getString(R.string.start), createActionIntent(
            ACTION_START))

    private fun buildStopAction() = NotificationCompat.Action(
            R.drawable.ic_stop, getString(R.string.stop), createActionIntent(
            ACTION_STOP))

    /**
     * Keeps only the 2x2 widgets whose pomodoroScenes include the clock's running scene, so
     * widgets for other scenes are never redrawn.
     */
    private fun findActiveWidgets(): List<Widget> {
        val widgets = WidgetRepository.findWidgets(WidgetType.T2x2, 6)
        return widgets.filter {
            it.pomodoroScenes.any { scene -> scene.id == clockWork.sceneId }
        }
    }

    /**
     * The action value doubles as the request code. PendingIntent matching ignores extras, so with
     * one shared code every button would resolve to the same PendingIntent and carry the same
     * action. The id comes from ClockWork rather than currentScene, so the button targets the
     * running clock.
     */
    private fun createActionIntent(action: Int): PendingIntent {
        val actionIntent = Intent(this, PomodoroService::class.java)
        actionIntent.putExtra("action", action)
        actionIntent.putExtra("id", ClockWork.getInstance().sceneId)
        return PendingIntent.getService(this, action, actionIntent, PendingIntentFlags.flags())
    }

    /**
     * Sums today's histories and all histories for the scene, then formats both into
     * time_usage_summary.
     */
    private fun buildUsageSummary(): String {
        val durations = PomodoroHistoryRepository.findTodayBySceneId(currentScene?.id ?: 1).sumDurations()
        val allDuration = (PomodoroHistoryRepository.findBySceneId(currentScene?.id ?: 1)).sumDurations()
        return getString(R.string.time_usage_summary, durations.formatDuration().toString(), allDuration.formatDuration().toString())
    }

    private fun refreshWidgets() {
        findActiveWidgets().forEach {
            SmallFocusWidgetHolder.getInstance(this).update(it)
        }
    }

    /**
     * After a stop, the notification shows usage totals instead of a countdown, and the widgets
     * are fully redrawn.
     */
    override fun onStopped() {
        LogUtils.d("onStopTick")
        ShareHelper.startForegroundCompat(this, NOTIFICATION_ID, buildNotification(buildUsageSummary()))
        // 专注结束后刷新 FocusWidget
        refreshWidgets()
    }

    override fun onStarted(startAt: DateTime, status: Int) {
        LogUtils.d("onStart:$status")
        AnalyticsTracker.track(this, clockWork)
        // 专注开始，更新 FocusWidget
        refreshWidgets()
    }

    /**
     * Called on each tick. When status is 1 the title is wrapped in the breaking string. Widgets
     * get only a partial update here, while the start, stop and finish paths do a full refresh.
     */
    override fun onTick(title: String, progress: Float, status: Int) {
        LogUtils.d("onTicking")
        val content = if (status == 1) {
            getString(R.string.breaking, title)
        } else {
            title
        }
        ShareHelper.startForegroundCompat(this, NOTIFICATION_ID, buildNotification(content))
        // 刷新widget 中的时间
        findActiveWidgets().forEach {
            SmallFocusWidgetHolder.getInstance(this).partiallyUpdate(it)
        }
    }

    override fun onPaused(title: String, progress: Float, status: Int) {
        ShareHelper.startForegroundCompat(this, NOTIFICATION_ID, buildNotification(""))
        AnalyticsTracker.track(this, clockWork)
    }

    /**
     * Vibration, when enabled, happens for every status before the branch. Status 0 reposts the
     * notification and plays the default notification sound only when the ringer mode is normal.
     * Status 1 only refreshes the widgets. Status 2 saves the session and queues an upload. Any
     * other status does nothing beyond the vibration.
     */
    override fun onFinished(startAt: DateTime, endAt: DateTime, duration: Duration, status: Int) {
        if (settings.vibrate) {
            VibrateUtils.vibrate(1500L)
        }
        LogUtils.d("onEnd:$status")
        when (status) {
            0 -> {
                ShareHelper.startForegroundCompat(this, NOTIFICATION_ID, buildNotification(""))
                if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    val notice: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val ringtone = RingtoneManager.getRingtone(this, notice)
                    ringtone.play()
                }
                refreshWidgets()
            }
            1 -> {
                refreshWidgets()
            }
            2 -> {
                val pomodoroHistory = PomodoroHistory()
                pomodoroHistory.startTime = startAt
                pomodoroHistory.finishTime = endAt
                pomodoroHistory.duration = duration
                pomodoroHistory.sceneId = clockWork.sceneId
                // Truncates the current time to whole seconds, so 12_345 ms becomes 12_000.
                // Histories saved within the same second get the same id.
                pomodoroHistory.id = DateTime.now().millis / 1000 * 1000
                PomodoroHistoryRepository.save(pomodoroHistory)
                UploadPomodoroWorker.enqueue(this)
            }
        }
    }

    /**
     * Binding returns a new LocalBinder, which hands in-process clients this service instance.
     */
    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        // Paired with removeListener in onDestroy. ClockWork comes from getInstance and can
        // outlive this service, so without the removal it would keep calling a destroyed service.
        clockWork.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        clockWork.removeListener(this)
        LogUtils.d("onDestroy")
    }

    /**
     * Every action is interpreted against the shared clock. The "id" extra is used only by
     * ACTION_START; the other actions act on ClockWork's own scene.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 第一个信号进入，任意指令，表明已经开始启动服务，需要调用 startForeground
        if (!isForegroundStarted) {
            ShareHelper.startForegroundCompat(this, NOTIFICATION_ID, buildNotification(""))
            isForegroundStarted = true
        }

        // A null intent still gets the foreground notification above, but no action runs.
        intent ?: return super.onStartCommand(intent, flags, startId)
        val targetId = intent.getLongExtra("id", -1)
        when (intent.getIntExtra("action", -1)) {
            ACTION_START -> {
                // Only one clock can run at a time. A second start just shows a toast naming the
                // running scene and leaves the clock unchanged.
                if (clockWork.isStarted) {
                    val scene = PomodoroSceneRepository.get(clockWork.sceneId)
                    ToastUtils.showShort(getString(R.string.is_runing, scene?.name))
                    return@onStartCommand super.onStartCommand(intent, flags, startId)
                }
                // A missing id (-1) or an unknown scene stops the service. Because of this check,
                // the !! on the next line cannot fail unless the scene is removed in between.
                if (targetId == -1L || !PomodoroSceneRepository.exists(targetId)) {
                    // 当没有 id 时，关闭这个服务
                    stopSelf()
                    return@onStartCommand super.onStartCommand(intent, flags, startId)
                }
                currentScene = PomodoroSceneRepository.get(targetId)!!
                // 准备启动计时
                if (!clockWork.isTicking) {
                    clockWork.start(targetId)
                }
            }
            // Stops the clock but keeps the service and its notification alive, unlike
            // ACTION_CLOSE, which also calls stopSelf.
            ACTION_STOP -> {
                clockWork.stop()
            }
            ACTION_CLOSE -> {
                if (clockWork.isStarted) {
                    clockWork.stop()
                }
                stopSelf()
            }
            ACTION_PAUSE -> {
                clockWork.pause()
            }
            ACTION_RESUME -> {
                clockWork.resume()
            }
            ACTION_COMMIT -> {
                // 手动确认停止
                // 保存番茄钟历史记录
                val pomodoroHistory = PomodoroHistory()
                pomodoroHistory.startTime = clockWork.startAt
                // In hover mode the clock already holds the finish time and total duration.
                // Otherwise the elapsed wall time minus pauses is used: started at 10:00,
                // committed at 10:30 with 5 minutes paused gives 25 minutes.
                if (clockWork.isCommitHover) {
                    pomodoroHistory.finishTime = clockWork.finishTime
                    pomodoroHistory.duration = clockWork.totalDuration
                } else {
                    pomodoroHistory.finishTime = DateTime.now()
                    pomodoroHistory.duration =
                        Duration(pomodoroHistory.startTime, pomodoroHistory.finishTime).minus(
                            clockWork.pauseDuration
                        )
                }
                // The clock's own scene: currentScene is set only by START or RESTORE in this
                // service instance.
                pomodoroHistory.sceneId = clockWork.sceneId
                // Truncated to whole seconds, as in onFinished.
                pomodoroHistory.id = DateTime.now().millis / 1000 * 1000
                PomodoroHistoryRepository.save(pomodoroHistory)

                // 启动同步
                UploadPomodoroWorker.enqueue(this)

                // 开始休息或停止计时
                val startBreak = intent.getBooleanExtra("break", true)
                // Either a new break begins, or the clock stops.
                if (startBreak) {
                    clockWork.startNewBreak()
                } else {
                    clockWork.stop()
                }
            }
            // Ignores the intent's id and rebinds currentScene to the scene the clock is already
            // running, so the notification can be rebuilt after the service is recreated.
            ACTION_RESTORE -> {
                // 恢复服务
                val sceneId = clockWork.sceneId
                if (!PomodoroSceneRepository.exists(sceneId)) {
                    // 当场景不存在时，关闭这个服务
                    stopSelf()
                    return@onStartCommand super.onStartCommand(intent, flags, startId)
                }
                currentScene = PomodoroSceneRepository.get(sceneId)!!
                ShareHelper.startForegroundCompat(this, NOTIFICATION_ID, buildNotification(""))
            }
            // Outside commit-hover mode, a drop does nothing, so a stale notification button
            // cannot stop a running session.
            ACTION_DROP -> {
                // 当遮罩上不提交时生效
                if (clockWork.isCommitHover) {
                    clockWork.stop()
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * When the system signals a timeout for this start, the service stops itself instead of
     * staying in the foreground.
     */
    override fun onTimeout(startId: Int) {
        super.onTimeout(startId)
        stopSelf()
    }

    /**
     * Inner class, so getService can return the enclosing service instance to bound clients in the
     * same process.
     */
    inner class LocalBinder : Binder() {

        fun getService(): PomodoroService {
            return this@PomodoroService
        }
    }
}
