/*
 * Renders a Compose form for editing a label's name and the moments attached to it, with
 * LabelEditViewModel holding the data. The title field writes into the view model's name state,
 * and the events selector shows how many moments are in vm.moments and toggles the moment picker.
 * Save copies the name and moments onto the loaded label, or onto a new Label when none is loaded,
 * attaches it to DBBox.labelBox and saves it through LabelRepository. Delete is offered only for a
 * stored label and must be confirmed in a dialog before onDeleteLabel runs.
 */
package com.briverex.itime.activity

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.moment.LabelRepository
import com.blankj.utilcode.util.ToastUtils
import com.briverex.itime.R
import com.briverex.itime.bean.Label
import com.briverex.itime.composable.AppTheme
import com.briverex.itime.composable.ComponentButton
import com.briverex.itime.composable.ComponentTextButton
import com.briverex.itime.composable.FormFieldSelector
import com.briverex.itime.composable.FormFieldText
import com.briverex.itime.composable.textContent
import com.briverex.itime.composable.textTitle
import com.briverex.itime.db.DBBox

@Composable
internal fun LabelEditUI(vm: LabelEditViewModel, onDeleteLabel: () -> Unit) {
    // The view model's own nameState is kept across recompositions, so every keystroke is written
    // straight into vm and Save reads the text from there.
    val titleState = remember {
        vm.nameState
    }
    // Local dialog visibility starts false. Delete sets it to true, and dismissing, cancelling or
    // confirming clears it.
    val showDialog = remember {
        mutableStateOf(false)
    }
    // The value stays null until the LiveData has emitted, so the code below assumes a list is
    // already present.
    val moments by vm.moments.observeAsState()
    val context = LocalContext.current
    AppTheme {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            FormFieldText(
                title = stringResource(R.string.title),
                value = titleState.title,
                onValueChange = { titleState.title = it }
            )
            // The moments are read with !!, so vm.moments must hold a list by the first
            // composition. With 3 moments, label_event_count is formatted with 3.
            FormFieldSelector(
                title = stringResource(R.string.events),
                value = stringResource(
                    R.string.label_event_count, moments!!.size
                ), onClick = vm::togglePickingMoments
            )
            // weight(1f) makes the row fill the column's leftover height, and Bottom alignment
            // then pins the buttons near the bottom edge above the 32dp padding.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = 32.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // Only an already stored label can be deleted
                if ((vm.label.value?.id ?: -1) > 0) {
                    // Tapping only opens the confirmation dialog. Nothing is removed until the
                    // dialog is confirmed.
                    ComponentTextButton(
                        text = stringResource(id = R.string.delete),
                        modifier = Modifier.weight(1f),
                        onClick = {
                            showDialog.flag = true
                        }
                    )
                }

                ComponentButton(
                    text = stringResource(id = R.string.save),
                    modifier = Modifier.weight(1f),
                    onClick = {
                        if (titleState.title.isEmpty()) {
                            ToastUtils.showShort(R.string.error_empty_title)
                        } else {
                            (vm.label.value ?: Label()).apply {
                                name = titleState.title
                                // The label is attached before its moments list is touched, so the
                                // clear and addAll below act on the attached entity.
                                DBBox.labelBox.attach(this)
                                // Clearing first and then adding replaces the whole set. Moments
                                // deselected in the picker are dropped rather than merged with the
                                // old list.
                                this.moments.clear()
                                this.moments.addAll(vm.moments.value!!)
                                LabelRepository.saveLabel(this)
                                // The screen closes after saving only when the composition's
                                // context is an Activity. Otherwise it stays open.
                                if (context is Activity) {
                                    context.finish()
                                }
                            }
                        }
                    })
            }
        }
        if (showDialog.flag) {
            // The dialog title shows the name currently typed in the field, which may be an
            // unsaved edit.
            val dialogTitle = stringResource(id = R.string.dialog_title_remove_tag, titleState.title)
            val dialogText = stringResource(id = R.string.dialog_content_remove_tag)
            // The confirm button calls onDeleteLabel before it hides the dialog. Dismissing or
            // cancelling only hides it.
            AlertDialog(
                onDismissRequest = { showDialog.flag = false },
                confirmButton = {
                    TextButton(onClick = {
                        onDeleteLabel()
                        showDialog.flag = false
                    }, content = { Text(stringResource(android.R.string.ok)) })
                },
                dismissButton = {
                    TextButton(
                        onClick = { showDialog.flag = false },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.primary.copy(
                                alpha = 0.5f
                            )
                        ),
                        content = { Text(stringResource(android.R.string.cancel)) }
                    )
                },
                title = { textTitle(dialogTitle) },
                text = { textContent(dialogText) })
        }
    }
}

/**
 * Reads and writes the state's value under a clearer name, so titleState.title edits vm.nameState
 * directly.
 */
private var MutableState<String>.title
    get() = value
    set(newValue) {
        value = newValue
    }

/**
 * Boolean version of the same alias, used only for the dialog's visibility.
 */
private var MutableState<Boolean>.flag
    get() = value
    set(newValue) {
        value = newValue
    }
