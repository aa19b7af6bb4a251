/*
 * Renders a Compose settings screen for configuring a widget, showing only the rows whose flags
 * are set in the view model's config. Each row shows a current value and opens a picker when
 * tapped. The view model's dialogs handle progress type, moments and pomodoro scenes, a separate
 * activity handles text colour, and a local AlertDialog handles labels. Choices are written into
 * vm.widget or passed to view model methods, while remembered local state mirrors progress type
 * and text colour so those rows redraw.
 */
package com.briverex.itime.widget.base

import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.FragmentActivity
import app.moment.LabelRepository
import com.briverex.itime.R
import com.briverex.itime.activity.WidgetTextColorActivity
import com.briverex.itime.bean.Label
import com.briverex.itime.composable.AppTheme
import com.briverex.itime.composable.settingsColor
import com.briverex.itime.composable.settingsText
import com.briverex.itime.ui.label.LabelSettingsAdapter

@Composable
fun MomentWidgetConfigUI(vm: WidgetConfigModel) {
    // The cast throws if the host is not a FragmentActivity; the activity serves as context for
    // every dialog and for launching the colour screen.
    val ctx = LocalContext.current as FragmentActivity
    // vm.widget.progressType is used as an index into this array, so it must lie within its
    // bounds.
    val progressArr = ctx.resources.getStringArray(R.array.time_progress_type)
    // Seeded once from the widget, because remember ignores later changes to vm.widget; afterwards
    // only the colour result below changes it.
    val selectedTextColor =
        remember { mutableStateOf(vm.widget.textColor) }
    // Holds the display string rather than the index, e.g. progressType 1 shows the second array
    // entry.
    val selectedProgressType =
        remember {
            mutableStateOf(
                progressArr[vm.widget.progressType]
            )
        }
    val labelName = vm.labelName.observeAsState()
    val config = vm.config.observeAsState()
    val selectedMoment = vm.selectedMomentStr.observeAsState()
    val pomodorSceneName = vm.selectedPomodoroSceneTitle.observeAsState()
    // Every row depends on the config flags, so nothing is drawn until the LiveData has emitted a
    // value.
    if (config.value == null) return

    val activityResultLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                val intent = result.data
                intent?.let {
                    // Int.MAX_VALUE marks a missing "color" extra, so a result without a colour
                    // leaves the current one unchanged.
                    val selectColor =
                        it.getIntExtra(
                            "color",
                            Int.MAX_VALUE
                        )
                    if (selectColor != Int.MAX_VALUE) {
                        // The widget keeps the value for saving, while the state update makes the
                        // colour swatch recompose.
                        vm.widget.textColor =
                            selectColor
                        selectedTextColor.value =
                            selectColor
                    }
                }
            }
        }
    AppTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // config.value was checked for null above, so the !! holds within this composition.
            if (config.value!!.timeProgressType) {
                settingsText(
                    title = stringResource(id = R.string.time_progress),
                    imgId = R.drawable.ic_progress,
                    value = selectedProgressType.value
                ) {
                    // The callback receives the chosen index, which is shown as its array label
                    // and stored on the widget as the raw index.
                    vm.showPickProgressTypeDialog(ctx) {
                        selectedProgressType.value =
                            progressArr[it]
                        vm.widget.progressType =
                            it
                    }
                }
                Divider()
            }

            if (config.value!!.moment) {
                // The fourth argument is a hint shown only when several moments may be picked; an
                // empty selectedMoment displays as the text "null".
                settingsText(
                    title = stringResource(id = R.string.events),
                    imgId = R.drawable.ic_hourglass_empty_white_24dp,
                    selectedMoment.value.toString(),
                    if (!config.value!!.singleMoment)
                        stringResource(id = R.string.mutiple_moment_tip)
                    else null
                ) {
                    val singleMoment =
                        config.value!!.singleMoment
                    // No result is handled here; the row text follows the observed
                    // selectedMomentStr.
                    vm.showPickMomentsDialog(
                        ctx,
                        singleMoment,
                        config.value!!.momentType
                    )
                }
                Divider()
            }
            if (config.value!!.pomodoroScene) {
                settingsText(
                    title = stringResource(id = R.string.pomodoro),
                    imgId = R.drawable.ic_bullseye_arrow,
                    value = pomodorSceneName.value.toString(),
                    null,
                ) {
                    // Pomodoro scenes are always picked one at a time, and the row text follows
                    // the observed scene title.
                    vm.showPickPomodoroSceneDialog(
                        ctx = ctx,
                        singleSelect = true
                    )
                }
                Divider()
            }
            if (config.value!!.textColor) {
                settingsColor(
                    title = stringResource(id = R.string.text_color),
                    imgId = R.drawable.ic_color_lens_grey_600_48dp,
                    value = Color(
                        selectedTextColor.value!!
                    )
                ) {
                    val intent =
                        Intent(
                            ctx,
                            WidgetTextColorActivity::class.java
                        )
                    activityResultLauncher.launch(
                        intent
                    )
                }
            }
            if (config.value!!.label) {
                settingsText(
                    title = stringResource(id = R.string.label),
                    imgId = R.drawable.ic_tag_multiple_outline,
                    value = labelName.value.toString(),
                ) {
                    // Built-in labels come first and stored ones after, so the dialog's which
                    // index maps directly onto this combined list.
                    val labels = ArrayList<Label>()
                    labels.addAll(
                        LabelSettingsAdapter.builtInLabels()
                    )
                    labels.addAll(
                        LabelRepository.loadLabels()
                    )
                    val options: Array<CharSequence> =
                        labels.map<Label, CharSequence> { it.name.orEmpty() }.toTypedArray()
                    val labelDialog = AlertDialog.Builder(
                        ctx,
                        R.style.ListWidgetLabelDialogTheme
                    ).setTitle(ctx.getString(R.string.choose_label))
                        .setItems(options) { _, which ->
                            val selectedLabel =
                                labels[which]
                            // The label row's text changes through the observed labelName, not
                            // through local state.
                            vm.updateLabel(
                                selectedLabel
                            )
                        }.create()
                    labelDialog.show()
                }
            }
        }
    }
}
