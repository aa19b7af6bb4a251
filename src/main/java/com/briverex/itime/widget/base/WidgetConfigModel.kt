/*
 * Holds the widget being configured and the LiveData fields the config screen observes. The pick
 * dialogs write the chosen moments and scenes straight into the widget. The update methods set the
 * texts that are shown. setWidget must run before any dialog method or any read of widget, because
 * widget is lateinit.
 */
package com.briverex.itime.widget.base

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.moment.MomentRepository
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.Widget
import com.briverex.itime.db.repository.PomodoroSceneRepository

/** State of the widget config screen: the widget being edited, its style and the texts of the chosen label, moments and scene. */
class WidgetConfigModel : ViewModel() {
    lateinit var widget: Widget
        private set
    val config = MutableLiveData<WidgetLayoutStyleConfig>()
    val labelName = MutableLiveData<String>()
    val labelId = MutableLiveData<Long?>()
    val selectedMomentStr = MutableLiveData<String>()
    val selectedPomodoroSceneTitle: LiveData<String> = MutableLiveData()

    fun setWidget(widget: Widget) {
        this.widget = widget
        (selectedPomodoroSceneTitle as MutableLiveData).value = widget.pomodoroScenes.firstOrNull()?.name ?: ""
    }

    fun updateConfig(config: WidgetLayoutStyleConfig) {
        this.config.value = config
    }

    /** The all-moments label (id 0) is kept as a null label id. */
    fun updateLabel(label: Label) {
        labelName.value = label.name
        labelId.value = if (label.id == 0L) null else label.id
    }

    fun updateSelectedMomentStr(text: String) {
        selectedMomentStr.value = text
    }

    fun updateSelectedMomentStr(moments: List<Moment>) {
        // joinToString uses its default ", " separator, so moments named A and B read "A, B". An
        // empty list gives an empty string.
        selectedMomentStr.value = moments.joinToString { it.name }
    }

    fun showPickProgressTypeDialog(ctx: FragmentActivity, onPicked: (Int) -> Unit) {
        // onPicked receives the 0-based position of the chosen row in the time_progress_type
        // array.
        AlertDialog.Builder(ctx).setTitle(R.string.time_progress)
            .setItems(ctx.resources.getStringArray(R.array.time_progress_type)) { _, which -> onPicked(which) }
            .show()
    }

    /** Picks the widget's moments (one, or several shown in turn) among the active ones, of momentType if given. */
    fun showPickMomentsDialog(ctx: FragmentActivity, singleMoment: Boolean, momentType: MomentType?) {
        // The active moments are queried each time the dialog opens. moments keeps the same order
        // as names, so a row index maps back to its moment.
        val moments = MomentRepository.findActive().filter { momentType == null || it.type == momentType }
        val names = moments.map { it.name }.toTypedArray()
        val builder = AlertDialog.Builder(ctx).setTitle(R.string.events)
        if (singleMoment) {
            builder.setItems(names) { _, which -> widget.setNewMoments(listOf(moments[which])) }
        } else {
            // Each row is pre-checked when its moment id is already among the widget's moments.
            // chosen changes in place as boxes toggle and is read only when OK is pressed, so
            // dismissing leaves the widget's moments as they were.
            val chosen = moments.map { m -> widget.getMoments().any { it.id == m.id } }.toBooleanArray()
            builder.setMultiChoiceItems(names, chosen) { _, which, checked -> chosen[which] = checked }
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    widget.setNewMoments(moments.filterIndexed { i, _ -> chosen[i] })
                }
        }
        builder.show()
    }

    fun showPickPomodoroSceneDialog(ctx: FragmentActivity, singleSelect: Boolean) {
        val scenes = PomodoroSceneRepository.all()
        AlertDialog.Builder(ctx).setTitle(R.string.pomodoro)
            .setItems(scenes.map { it.name }.toTypedArray()) { _, which ->
                if (singleSelect) widget.pomodoroScenes.clear()
                widget.pomodoroScenes.add(scenes[which])
                (selectedPomodoroSceneTitle as MutableLiveData).value = scenes[which].name
            }.show()
    }
}
