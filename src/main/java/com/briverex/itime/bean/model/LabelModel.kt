/*
 * Keeps the user's chosen label filter: it restores saved label ids from default shared
 * preferences, rebuilds Label objects with display names, and normalises each new selection before
 * saving it back and posting it to selectedLabelData. loadSelectedLabelData and toggleLabel both
 * end in updateSelectedLabels, the only place that writes the preference and the LiveData. Ids of
 * zero or below stand for built-in labels and positive ids for stored user labels.
 */
package com.briverex.itime.bean.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.preference.PreferenceManager
import com.briverex.itime.R
import com.briverex.itime.bean.Label
import com.briverex.itime.db.DBBox
import com.briverex.itime.util.SystemLabelHelper
import io.objectbox.android.ObjectBoxLiveData
import app.moment.LabelRepository

class LabelModel(val context: Context) : ViewModel() {

    val selectedLabelData: MutableLiveData<List<Label>> = MutableLiveData()
    /**
     * Created on first access; it observes a query over every stored label and updates when labels
     * change.
     */
    val labelData by lazy { ObjectBoxLiveData(DBBox.labelBox.query().build()) }

    /**
     * 获取默认标签
     */
    fun loadSelectedLabelData() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // With nothing saved the default set holds only "0", so the first load selects all. Each
        // stored string goes through toLong, which throws on a non-numeric entry.
        preferences.getStringSet("ahVeD9ab", setOf("0"))!!.let { set ->
            set.map { it.toLong() }.map {
                Label().apply {
                    id = it
                    when (id) {
                        -1L -> name = context.getString(R.string.countdown)
                        -2L -> name = context.getString(R.string.counting)
                        -3L -> name = context.getString(R.string.birthday)
                        -4L -> name = context.getString(R.string.memorial_day)
                        -5L -> name = context.getString(R.string.time_progress)
                        0L -> name = context.getString(R.string.all)
                        else -> {
                            // If the repository no longer has this id, the name stays unset and
                            // the filter below drops the label.
                            LabelRepository.findById(id)?.let {
                                name = it.name
                            }
                        }
                    }
                }
            }.filter {
                // If every entry is dropped, e.g. the saved set was {"7"} and label 7 was deleted,
                // updateSelectedLabels receives an empty list and saves all instead.
                !it.name.isNullOrEmpty()
            }
        }.run {
            this@LabelModel.updateSelectedLabels(this)
        }
    }

    /**
     * A built-in label replaces the selection; a user label is added to or taken from the selected
     * user labels. Nothing left selected means all.
     */
    fun toggleLabel(label: Label) {
        // Only user labels survive, so [all] toggled with label 5 gives [5], and toggling 5 again
        // gives an empty list.
        val current = selectedLabelData.value.orEmpty().filter { it.id > 0L }
        updateSelectedLabels(
            when {
                label.id <= 0L -> listOf(label)
                current.any { it.id == label.id } -> current.filter { it.id != label.id }
                else -> current + label
            }
        )
    }

    /**
     * 更新用户首选标签到 SP
     */
    fun updateSelectedLabels(selectedLabels: List<Label>) {
        val list = selectedLabels.toMutableList()

        // The first matching branch wins, checked in the order 0, -2, -1, -4, -5, -3, and the list
        // collapses to that one system label: [-3, -1, 9] is saved as just countdown. With no
        // built-in id the list is kept as given.
        when {
            selectedLabels.any { it.id == 0L } -> {
                list.run {
                    clear()
                    add(SystemLabelHelper.getAllLabel())
                }
            }

            selectedLabels.any { it.id == -2L } -> {
                list.run {
                    clear()
                    add(SystemLabelHelper.getCountingLabel())
                }
            }

            selectedLabels.any { it.id == -1L } -> {
                list.run {
                    clear()
                    add(SystemLabelHelper.getCountdownLabel())
                }
            }

            selectedLabels.any { it.id == -4L } -> {
                list.run {
                    clear()
                    add(SystemLabelHelper.getMemorialDayLabel())
                }
            }

            selectedLabels.any { it.id == -5L } -> {
                list.run {
                    clear()
                    add(SystemLabelHelper.getTimeProgressLabel())
                }
            }

            selectedLabels.any { it.id == -3L } -> {
                list.run {
                    clear()
                    add(SystemLabelHelper.getBirthdayLabel())
                }
            }
        }

        if (selectedLabels.isEmpty()) {
            list.add(SystemLabelHelper.getAllLabel())
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences.edit()
            .putStringSet("ahVeD9ab", list.map { it.id.toString() }.toSet())
            .apply()

        selectedLabelData.postValue(list)
    }
}
