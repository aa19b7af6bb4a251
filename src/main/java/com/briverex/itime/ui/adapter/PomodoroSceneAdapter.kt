/*
 * Each row shows a scene's icon and name, plus either a running label or the scene's total focus
 * time. The label is running when the ClockWork singleton is started for that scene; otherwise the
 * total is summed from PomodoroHistoryRepository. A row tap opens PomodoroSceneActivity and the
 * history button opens FocusHistoryActivity. The start button opens PomodoroClockActivity with the
 * scene id.
 */
package com.briverex.itime.ui.adapter

import android.content.Intent
import com.briverex.itime.R
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import com.briverex.itime.ui.focus.ClockWork
import com.briverex.itime.ui.focus.PomodoroClockActivity
import com.briverex.itime.ui.focus.PomodoroSceneActivity
import com.briverex.itime.ui.focus.history.FocusHistoryActivity
import com.briverex.itime.util.ext.formatHours
import com.briverex.itime.util.ext.sumDurations
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The focus tab's scene rows: tap opens the scene, the play button its clock, History its records. */
class PomodoroSceneAdapter : BaseQuickAdapter<PomodoroScene, BaseViewHolder>(R.layout.item_pomodoro_scene) {

    init {
        addChildClickViewIds(R.id.btn_start, R.id.btn_history)
        setOnItemClickListener { _, _, position -> PomodoroSceneActivity.start(context, getItem(position).id) }
        setOnItemChildClickListener { _, view, position ->
            val id = getItem(position).id
            if (view.id == R.id.btn_history) {
                FocusHistoryActivity.start(context, id)
            } else {
                // btn_start is the only other registered child id; the scene id travels under the
                // extra key "id".
                context.startActivity(Intent(context, PomodoroClockActivity::class.java).putExtra("id", id))
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: PomodoroScene) {
        // Read only at bind time, so a row switches between the running label and the total only
        // when it is rebound; the repository is queried on every bind.
        val clock = ClockWork.instance
        holder.setText(R.id.tv_icon, item.icon)
            .setText(R.id.tv_name, item.name)
            .setText(R.id.tv_duration,
                if (clock.isStarted && clock.sceneId == item.id) context.getString(R.string.focus_scene_running)
                else context.getString(R.string.focus_scene_total, PomodoroHistoryRepository.findBySceneId(item.id).sumDurations().formatHours(true)))
    }
}
