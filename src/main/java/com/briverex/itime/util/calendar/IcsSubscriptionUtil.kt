/*
 * Turns an iCalendar feed into Moment records and keeps the user's subscription to it. subscribe
 * saves an optional URL under the account's key, downloads the feed on the IO dispatcher and hands
 * the text to importEvents. importEvents then updates or creates moments matched by event UID,
 * deletes linked moments that are absent from the feed and saves the rest. unsubscribe drops the
 * stored URL and the linked moments.
 */
package com.briverex.itime.util.calendar

import account.AccountManager
import biweekly.Biweekly
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.repository.KeyValueRepository
import com.briverex.itime.util.AccountKeys
import com.briverex.itime.util.RecurrenceRules
import images.ImageLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.moment.MomentRepository
import okhttp3.OkHttpClient
import okhttp3.Request
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent

object IcsSubscriptionUtil : KoinComponent {
    /**
     * One shared client serves every download.
     */
    val httpClient = OkHttpClient()

    fun importEvents(icsData: String) {
        // Only the first calendar in the parsed data is imported.
        val icsInstance = Biweekly.parse(icsData).first()
        val moments = icsInstance.events.map {
            val uuid = it.uid.value
            // An existing moment with this UID is reused and its edits are overwritten; otherwise
            // a new one gets a random library image.
            MomentRepository.findByUuid(uuid)
                .run {
                    if (this == null) Moment().apply {
                        image = ImageLibrary.getInstance().images.random()
                    } else this
                }
                .apply {
                    needUpdate = false
                    name = it.summary.value
                    note = it.description?.value ?: ""
                    val dateTime = DateTime(it.dateStart.value.time)
                    solarDate = dateTime.toLocalDate()
                    // A date-only start sets solarDate alone, so time keeps its previous or
                    // default value.
                    if (it.dateStart.value.hasTime()) {
                        time = dateTime.toLocalTime()
                    }
                    icsEventUID = uuid
                    // The ICS UID becomes both uuid and icsEventUID, so the next import finds the
                    // same moment through findByUuid.
                    this.uuid = uuid
                    if (it.recurrenceRule != null) rrule = RecurrenceRules.formatRule(it.recurrenceRule)
                }
        }.toList()
        // clean cancelled moments
        MomentRepository.findWithIcsEventSorted().toMutableList().iterator().apply {
            forEach { stored ->
                if (moments.all { imported -> imported.icsEventUID != stored.icsEventUID }) {
                    MomentRepository.delete(stored)
                    remove()
                }
            }
        }

        MomentRepository.saveMoments(moments)
    }

    fun unsubscribe() {
        val key = AccountKeys.icsSubscriptionKey()
        KeyValueRepository.remove(key)
        MomentRepository.removeIcsLinked()
    }

    /**
     * A null url re-fetches the saved one; a logged-out user returns before anything is stored.
     */
    suspend fun subscribe(url: String? = null) {
        if (!AccountManager.isLoggedIn) return

        url?.let { KeyValueRepository.put(AccountKeys.icsSubscriptionKey(), it) }

        // The blocking HTTP call runs on IO, and each toast switches to Main.
        withContext(Dispatchers.IO) {
            KeyValueRepository.get(AccountKeys.icsSubscriptionKey())?.run {
                try {
                    val req = Request.Builder().url(value!!).build()
                    val resp = httpClient.newCall(req).execute()
                    importEvents(resp.body!!.string())
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort(Utils.getApp().getString(R.string.subscribed))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtils.e(e)
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort(Utils.getApp().getString(R.string.subscribe_failed))
                    }
                }
            }
        }
    }
}
