/*
 * Stores pomodoro scenes in DBBox.pomodoroSceneBox and treats a scene with a non-null deleteTime
 * as deleted for all, exists and liveData. count, first, get and findBySync do not apply that
 * filter. Clearing or removing scenes also removes their history through
 * PomodoroHistoryRepository.
 */
package com.briverex.itime.db.repository

import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.bean.PomodoroScene_
import com.briverex.itime.db.DBBox
import io.objectbox.Box
import io.objectbox.android.ObjectBoxLiveData
import org.joda.time.DateTime

object PomodoroSceneRepository {
    private val box: Box<PomodoroScene>
        get() = DBBox.pomodoroSceneBox

    /**
     * updateTime is set to the current time on every save, including the first insert.
     */
    fun save(pomodoroScene: PomodoroScene) {
        pomodoroScene.updateTime = DateTime.now()
        box.put(pomodoroScene)
    }

    fun all(): List<PomodoroScene> {
        return box.query().isNull(PomodoroScene_.deleteTime).build().find()
    }

    fun count() = box.count()

    fun clear() {
        box.removeAll()
        PomodoroHistoryRepository.clear()
    }

    /**
     * Returns false for a stored scene whose deleteTime is set.
     */
    fun exists(id: Long) = box.query().equal(PomodoroScene_.id, id).isNull(PomodoroScene_.deleteTime).build().count() > 0

    fun findBySync() = box.query().equal(PomodoroScene_.isSynced, false).build().find()

    fun first(): PomodoroScene? = box.query().build().findFirst()

    fun get(id: Long): PomodoroScene? = box.get(id)

    fun liveData(): ObjectBoxLiveData<PomodoroScene> {
        val query = box.query().isNull(PomodoroScene_.deleteTime).build()
        return ObjectBoxLiveData(query)
    }

    /**
     * The scene's history rows are removed first. The result is box.remove's flag for whether a
     * scene with this id was stored.
     */
    fun remove(id: Long): Boolean {
        PomodoroHistoryRepository.removeBySceneId(id)
        return box.remove(id)
    }
}
