/*
 * Brings stored data forward at startup as a boot task. It converts active COUNT moments to
 * COUNTDOWN, turns time-usage moments and their time spans into pomodoro scenes and histories, and
 * seeds three default scenes when none exist. A stored integer preference gates one-time fixes by
 * threshold, then is raised to 203 so they are not repeated. Legacy progress widgets still known
 * to AppWidgetManager become Widget records, and unknown ones are dropped. A default-preferences
 * boolean gates a final move of each moment's dateTime into its time field.
 */
package com.briverex.itime.util.boottask

import android.appwidget.AppWidgetManager
import android.graphics.Color
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.db.repository.KeyValueRepository
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.db.repository.ProgressWidgetRepository
import com.briverex.itime.util.AccountKeys
import com.briverex.itime.widget.mini.MiniWidgetProvider
import account.AccountManager
import startup.BootTask
import org.joda.time.Duration
import org.joda.time.LocalTime
import app.moment.TimeSpanRepository
import app.moment.MomentRepository
import app.moment.WidgetRepository

class UpgradeDBTask : BootTask() {

    companion object {

        /**
         * Each scene id is the moment's createAt in millis, so a moment whose scene already exists
         * is skipped whole. For example, a createAt of 1000 ms gives scene id 1000. Declared on
         * the companion, so it can be called without an instance.
         */
        fun migrateTimeUsage() {
            val timeUsage = MomentRepository.findActiveByType(MomentType.TIME_USAGE)
            for (moment in timeUsage) {
                val sceneId = moment.createAt.millis
                if (!PomodoroSceneRepository.exists(sceneId)) {
                    val currentUser = AccountManager.current()
                    val userId = currentUser?.id
                    val histories = TimeSpanRepository.findByMomentId(moment.id)
                    var totalDuration = Duration.ZERO
                    if (histories.isNotEmpty()) {
                        // The empty case is skipped because reduce throws on an empty collection.
                        // Spans of 25 and 30 minutes give a scene duration of 55 minutes.
                        totalDuration = histories.map { it.duration }.reduce { acc, d -> acc.plus(d) }
                    }
                    val scene = PomodoroScene.fromMoment(moment).apply {
                        duration = totalDuration
                        // userId is null when there is no current account, and the scene and its
                        // histories then carry null.
                        this.userId = userId
                        this.id = sceneId
                        isSynced = false
                    }
                    PomodoroSceneRepository.save(scene)
                    LogUtils.i("Migrate TimeUsage:${moment.id} ${moment.name}")
                    val timeUsageHistory = TimeSpanRepository.findByMomentId(moment.id)
                    for (watchHistory in timeUsageHistory) {
                        // History ids come from startAt, so an entry already saved as a pomodoro
                        // history is neither saved again nor removed from the time spans.
                        val historyId = watchHistory.startAt.millis
                        if (!PomodoroHistoryRepository.exists(historyId)) {
                            val history = watchHistory.toPomodoroHistory()
                            history.sceneId = sceneId
                            history.userId = userId
                            PomodoroHistoryRepository.save(history)
                            LogUtils.d("Migrate TimeUsage History:${watchHistory.id} ${watchHistory.duration}")
                            TimeSpanRepository.delete(watchHistory)
                        }
                    }
                    // The moment is deleted once its spans are handled, even if every span already
                    // existed as a pomodoro history.
                    MomentRepository.delete(moment)
                }
            }
        }
    }

    override fun run() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(getContext())
        // Backed by a preference with default 0, so a fresh install runs every version-gated step
        // below; assigning to it writes the preference.
        var appVersion: Int by Preference("eiJooLa8gea6", 0)
        MomentRepository.findActiveByType(MomentType.COUNT).forEach {
            it.type = MomentType.COUNTDOWN
            MomentRepository.save(it)
        }
        // Runs before the scene count check, so migrated scenes count and stop the default scenes
        // from being created.
        migrateTimeUsage()
        var createDefaultScene: Boolean by Preference("jaamuviiB5ez", true)
        // Needs both an empty scene table and a still-true flag. The flag is cleared just after,
        // so seeding is tried at most once, even if all scenes are later deleted.
        if (PomodoroSceneRepository.count() == 0L && createDefaultScene) {
            val currentUser = AccountManager.current()
            val userId = currentUser?.id

            val scene1 = PomodoroScene().apply {
                name = getContext().getString(R.string.reading)
                icon = "\uD83D\uDCDA"
                this.userId = userId
            }
            val scene2 = PomodoroScene().apply {
                name = getContext().getString(R.string.work)
                icon = "\uD83D\uDCBC"
                this.userId = userId
            }
            val scene3 = PomodoroScene().apply {
                name = getContext().getString(R.string.coding)
                icon = "\uD83D\uDCBB"
                this.userId = userId
            }
            PomodoroSceneRepository.save(scene1)
            PomodoroSceneRepository.save(scene2)
            PomodoroSceneRepository.save(scene3)
        }
        createDefaultScene = false
        // Loaded before the version gate but only used by the below-123 step.
        val allWidget = WidgetRepository.findAll()

        // Each inner block runs when the stored value is below its threshold. A stored 120 runs
        // the 123 and 138 steps but not the 112 step. Any value of 203 or more skips the whole
        // block.
        if (appVersion < 203) {
            if (appVersion < 112) {
                // Every time span is marked not synced.
                TimeSpanRepository.findAll().forEach { history ->
                    history.isSync = false
                    TimeSpanRepository.save(history)
                }
            }
            if (appVersion < 123) {
                // Every existing widget is marked configured.
                allWidget.forEach { widget ->
                    widget.isConfigured = true
                    WidgetRepository.save(widget)
                }
            }
            // Copies the current account and its premium state into the key-value store under the
            // AccountKeys keys, then logs the stored values read back.
            if (appVersion < 138) {
                // premium member
                KeyValueRepository.also { repo ->
                    repo.putObject(AccountKeys.userKey(), AccountManager.current())
                    val premium = AccountManager.premium
                    repo.putObject(AccountKeys.premiumKey(), premium)
                    LogUtils.d(repo.get(AccountKeys.userKey())?.value)
                    LogUtils.d(repo.get(AccountKeys.premiumKey())?.value)
                }
            }
            appVersion = 203
        }
        // 处理可能存在的时光进度微件
        val progressWidget = ProgressWidgetRepository.all()
        val manager = AppWidgetManager.getInstance(getContext())
        if (progressWidget.isNotEmpty()) {
            progressWidget.forEach { pw ->
                val id = pw.id!!
                // A null info means the host no longer knows this id, so the legacy row is deleted
                // and return@forEach moves to the next widget.
                val info = manager.getAppWidgetInfo(id.toInt())
                if (info == null) {
                    ProgressWidgetRepository.remove(id)
                    return@forEach
                }
                val wi = Widget().apply {
                    this.id = id
                    this.bgAlpha = pw.backgroundAlpha
                    this.bgColor = pw.backgroundColor
                    this.bgCornerRadius = pw.cornerRadius
                    this.layoutStyle = pw.layoutStyle
                    // A moment is attached only when the relation resolves to a non-null target.
                    if (pw.moment.isResolvedAndNotNull) {
                        this.moments.add(pw.moment.target)
                    }
                }
                // The provider class picks the type. The mini provider gives T1x1, layout 2 and
                // font 28; any other gives T4x2 and layout 3. Both replace the layoutStyle copied
                // from the legacy row.
                if (info.provider.className == MiniWidgetProvider::class.java.name) {
                    wi.type = WidgetType.T1x1
                    wi.layoutStyle = 2
                    wi.fontSize = 28
                } else {
                    wi.type = WidgetType.T4x2
                    wi.layoutStyle = 3
                }
                wi.progressType = pw.progressType
                // A legacy text color of 0 is treated as unset and becomes white.
                if (pw.textColor == 0) {
                    wi.textColor = Color.WHITE
                } else {
                    wi.textColor = pw.textColor
                }
                wi.isConfigured = true
                // A stored 200 by 220 size is rewritten to 1 by 1; other sizes are kept.
                if (wi.width == 200 && wi.height == 220) {
                    wi.width = 1
                    wi.height = 1
                }
                // save
                WidgetRepository.save(wi)
                // The legacy row is removed only after the new widget is saved.
                ProgressWidgetRepository.remove(id)
                LogUtils.i("Migrate Progress Widget:$id")
            }
        }
        // The flag defaults to true, so the conversion runs on the first boot and is switched off
        // after.
        if (prefs.getBoolean("Iefei1je0Aez", true)) {
            MomentRepository.findAll().filter { it.dateTime != null && it.time == null }.forEach {
                // Only the time of day is kept and the date is dropped. Moments that already have
                // a time are left as they are.
                it.time = LocalTime(it.dateTime)
                it.dateTime = null
                MomentRepository.save(it)
            }
            prefs.edit {
                putBoolean("Iefei1je0Aez", false)
            }
        }
    }

}
