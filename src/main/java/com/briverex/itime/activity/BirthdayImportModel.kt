/*
 * Backs the birthday import screen. A Compose snapshot list of contacts is loaded from
 * ContactEventsLoader and sorted by name, then changed by toggle, checkAll, convertLunar and
 * removeDuplicate. importChecked saves each checked row as a new birthday Moment through
 * MomentRepository. Every change replaces elements with copies rather than mutating them, so the
 * composables reading getBirthdays recompose. The free functions at the end wire the top bar, the
 * list rows and the action buttons to these model calls.
 */
package com.briverex.itime.activity

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import app.moment.MomentRepository
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.ContactEventsLoader
import com.briverex.itime.util.ContactEventsLoader.SimpleContact
import com.briverex.itime.util.ext.solarToLocalDate
import com.nlf.calendar.Lunar

/** The contacts' birthdays to import, each checked or not. */
class BirthdayImportModel : ViewModel() {
    /**
     * A snapshot state list, so Compose sees additions, removals and replaced elements.
     */
    private val birthdays = mutableStateListOf<SimpleContact>()

    fun getBirthdays(): List<SimpleContact> = birthdays

    fun load(context: Context) {
        birthdays.clear()
        // Each load replaces the previous list.
        birthdays.addAll(ContactEventsLoader.loadContactEvents(context).sortedBy { it.name })
    }

    fun toggle(contact: SimpleContact) {
        // Finds the row by data-class equality, so of two equal rows the first is flipped. Setting
        // a copy at that index is what the state list registers.
        birthdays[birthdays.indexOf(contact)] = contact.copy(isChecked = !contact.isChecked)
    }

    /** Checks every row, or unchecks them all when all are checked already. */
    fun checkAll() {
        val all = birthdays.all { it.isChecked }
        // For example, with two of three rows checked, all three become checked. With all three
        // checked, all become unchecked. An empty list stays empty.
        birthdays.replaceAll { it.copy(isChecked = !all) }
    }

    /** The checked solar dates are read as lunar month and day of that year. */
    fun convertLunar() = birthdays.replaceAll {
        // Unchecked rows and rows already marked dateType 1 stay as they are, so a second run does
        // not convert again.
        if (!it.isChecked || it.dateType == 1) it
        else it.copy(solarDate = Lunar.fromYmd(it.solarDate.year, it.solarDate.monthOfYear, it.solarDate.dayOfMonth).solar.solarToLocalDate(), dateType = 1)
    }

    /** Drops the contacts whose name a birthday moment already has. */
    fun removeDuplicate() {
        // Names are compared exactly, and matching rows are dropped whether they are checked or
        // not.
        val names = MomentRepository.getAllMoments().filter { it.type == MomentType.BIRTHDAY }.map { it.name }.toSet()
        birthdays.removeAll { it.name in names }
    }

    /**
     * Only checked rows are saved, each as a new Moment.
     */
    fun importChecked() = birthdays.filter { it.isChecked }.forEach {
        MomentRepository.saveMoment(Moment().apply {
            name = it.name
            type = MomentType.BIRTHDAY
            periodType = -3
            dateType = it.dateType
            solarDate = it.solarDate
        })
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BirthdayImportTopBar(onBack: () -> Unit) {
    TopAppBar(title = { Text(stringResource(R.string.import_birthday)) },
        navigationIcon = { IconButton(onClick = onBack, content = BirthdayImportComposables.closeIconLambda) })
}

/**
 * Tapping a row toggles that contact in the model.
 */
fun LazyListScope.birthdayListContent(model: BirthdayImportModel) =
    items(model.getBirthdays()) { contact -> ContactBirthdayItem(contact) { model.toggle(contact) } }

fun checkAllAction(model: BirthdayImportModel): () -> Unit = { model.checkAll() }

fun convertLunarAction(model: BirthdayImportModel): () -> Unit = { model.convertLunar() }

fun removeDuplicateAction(model: BirthdayImportModel): () -> Unit = { model.removeDuplicate() }

/**
 * Saves the checked rows, then closes the screen.
 */
fun fabAction(model: BirthdayImportModel, activity: Activity): () -> Unit = {
    model.importChecked()
    activity.finish()
}
