/*
 * Builds the dialog once, in the constructor. The list labels pair each scene's icon and name,
 * trimmed so an empty icon leaves no leading space. The tapped index picks the matching scene for
 * onSelected. cancelable decides whether back or a tap outside can close the dialog without a
 * choice.
 */
package com.briverex.itime.ui.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.briverex.itime.R
import com.briverex.itime.bean.PomodoroScene

/** Lists the focus scenes (icon and name); tapping one hands it to [onSelected]. */
class FocusSceneDialog(
    context: Context,
    scenes: List<PomodoroScene>,
    cancelable: Boolean,
    onSelected: (PomodoroScene) -> Unit
) {
    private val dialog = AlertDialog.Builder(context)
        .setTitle(R.string.choose_focus_scene)
        .setItems(scenes.map { "${it.icon} ${it.name}".trim() }.toTypedArray()) { _, which -> onSelected(scenes[which]) }
        .setCancelable(cancelable)
        .create()

    fun show() = dialog.show()
}
