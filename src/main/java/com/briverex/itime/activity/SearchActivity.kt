/*
 * Shows a searchable list of moments from three sources: active local ones, archived ones and
 * public ones fetched from the server, grouped under year and month header rows. onCreate fills
 * the local and archived lists from MomentRepository, and loadWebMoments converts the server
 * entries into Moment objects dated to their next occurrence. Every text edit, chip toggle,
 * refresh or dialog action ends in rebuildList, which merges the enabled sources, filters by name
 * and refills items in place for the adapter. A tap either offers to clone a public moment, offers
 * delete or restore for an archived one, or opens MomentActivity.
 */
package com.briverex.itime.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.moment.MomentRepository
import app.moment.MomentService
import account.AccountManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.nlf.calendar.Lunar
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.DateType
import com.briverex.itime.api.service.MomentApi
import com.briverex.itime.bean.CountdownFormat
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.ActivitySearchBinding
import com.briverex.itime.ui.adapter.MomentListItem
import com.briverex.itime.ui.adapter.SearchMomentAdapter
import com.briverex.itime.ui.dialog.TipDialog
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.ext.networkRequest
import com.briverex.itime.util.ext.resetUuid
import com.briverex.itime.util.ext.solarToLocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormatterBuilder
import org.koin.android.ext.android.inject

class SearchActivity : BaseActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    private lateinit var mBinding: ActivitySearchBinding

    /**
     * Holds the running public-moment load so loadWebMoments can refuse to start a second one
     * while it is active.
     */
    private var searchJob: Job? = null

    /**
     * Flat rows for the adapter: year headers, month headers and moment rows, kept sorted by key;
     * rebuildList clears and refills this same list object.
     */
    private val items = ArrayList<MomentListItem>()
    private val localMoments = ArrayList<Moment>()
    private val archivedMoments = ArrayList<Moment>()
    private val publicMoments = ArrayList<Moment>()

    private val momentApi: MomentApi by inject()

    /**
     * Source toggles read by rebuildList; all start true, and onCheckedChanged resets all three
     * from the chip group.
     */
    private var showLocal = true
    private var showPublic = true
    private var showArchived = true

    private val adapter by lazy {
        SearchMomentAdapter(items)
    }

    /**
     * Formats a date as its year text and its month name; rebuildList uses these for the header
     * labels.
     */
    private val yearFormatter = DateTimeFormatterBuilder().appendText(org.joda.time.DateTimeFieldType.year()).toFormatter()
    private val monthFormatter = DateTimeFormatterBuilder().appendMonthOfYearText().toFormatter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_search)
        lifecycleScope.launch(Dispatchers.IO) {
            ShareHelper
        }
        // Local and archived moments are read once here; afterwards they change only through
        // revertArchived and deleteArchived.
        localMoments += MomentRepository.findActiveNonTimeUsage().toMutableList()
        archivedMoments += MomentRepository.findArchived()
        with(mBinding) {
            list.adapter = adapter
            back.setOnClickListener(::onBackClick)
            refresh.setOnRefreshListener(::onRefresh)
        }
        loadWebMoments()

        mBinding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(editable: Editable?) = rebuildList("$editable")
        })
        adapter.setOnItemClickListener(::onItemClick)
        mBinding.chipArchived.setOnCheckedChangeListener(this)
        mBinding.chipLocal.setOnCheckedChangeListener(this)
        mBinding.chipPublic.setOnCheckedChangeListener(this)
    }

    private fun loadWebMoments() {
        // A refresh while a load is still running returns at once; the spinner is cleared when
        // that running load finishes.
        if (searchJob?.isActive == true) return
        searchJob = lifecycleScope.launchWhenCreated {
            networkRequest({ withContext(Dispatchers.IO) { momentApi.getPublicMoments() } }, {
                // Only code 0 replaces publicMoments; any other code keeps the previous public
                // list. An empty result clears the list and returns from the callback, but the
                // spinner reset and rebuild below still run.
                if (it.code == 0) {
                    publicMoments.clear()
                    val result = it.data
                    if (result.isNullOrEmpty()) return@networkRequest

                    val now = org.joda.time.DateTime.now()
                    val today = LocalDate.now()

                    result.forEach { public ->
                        val moment = Moment()
                        moment.id = System.currentTimeMillis()
                        moment.name = public.name
                        moment.note = if (public.note.isNullOrEmpty()) {
                            ""
                        } else {
                            public.note
                        }

                        moment.periodType = public.periodType
                        moment.type = public.momentType
                        moment.image = public.image
                        moment.dateType = public.dateType.ordinal

                        val solarDate: LocalDate
                        val sourceSolarDate: LocalDate
                        // Each public entry gives only a month and day, so the date shown is its
                        // next occurrence; lunar entries are converted to a solar date for this
                        // year, and next year's conversion is used if that has passed.
                        if (public.dateType == DateType.LUNAR) {
                            var d = Lunar(now.year, public.month, public.dayOfMonth).solar!!.solarToLocalDate()
                            if (d.isBefore(today)) {  // 今年农历日期过了，排到明年
                                d = Lunar(
                                    now.year + 1,
                                    public.month,
                                    public.dayOfMonth
                                ).solar!!.solarToLocalDate()
                            }
                            solarDate = d
                            sourceSolarDate = if (public.year != null) {
                                Lunar(public.year, public.month, public.dayOfMonth).solar!!.solarToLocalDate()
                            } else {
                                solarDate
                            }
                        } else {
                            // If today is in May and the entry is March 10, this year's March 10
                            // is before today, so the date moves one year on; a date equal to
                            // today is kept.
                            var d = LocalDate(now.year, public.month, public.dayOfMonth)
                            if (d.isBefore(now.toLocalDate())) { // 今年日期过了，排到明年
                                d = d.plusYears(1)
                            }
                            solarDate = d
                            // sourceSolarDate keeps the entry's original year when the server
                            // sends one, otherwise it is the same as the upcoming date.
                            sourceSolarDate = if (public.year != null) {
                                LocalDate(public.year, public.month, public.dayOfMonth)
                            } else {
                                solarDate
                            }
                        }
                        moment.solarDate = solarDate

                        moment.deleteAt = now
                        moment.countdownFormat = CountdownFormat.getDefault()
                        moment.sourceSolarDate = sourceSolarDate
                        moment.uuid = ""
                        publicMoments.add(moment)
                    }
                }
            })
            mBinding.refresh.isRefreshing = false
            rebuildList(mBinding.input.text.toString())
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {}
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onRefresh() {
        loadWebMoments()
    }

    private fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Rows whose moment is null (the header rows) are skipped by the let; public moments are
        // recognised by their empty uuid.
        items[position].moment?.let { moment ->
            // 公共事件没有 uuid，询问是否复制到本地
            if (moment.uuid.isNullOrEmpty()) {
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.clone_to_local, moment.name))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok) { di, which -> cloneToLocal(moment, di, which) }
                    .show()

            } else if (moment.isArchived) {
                AlertDialog.Builder(this).setTitle(moment.name)
                    .setNeutralButton(android.R.string.cancel, null)
                    .setNegativeButton(R.string.delete) { di, which -> deleteArchived(moment, di, which) }
                    .setPositiveButton(R.string.revert_archived) { di, which -> revertArchived(moment, di, which) }
                    .show()

            } else {
                MomentActivity.launch(moment.id, this)

            }
        }
    }

    private fun cloneToLocal(moment: Moment, di: DialogInterface, which: Int) {
        // Non-VIP accounts are limited to 5 active moments; at or over that count a TipDialog is
        // shown and nothing is saved.
        if (AccountManager.isVip.not() && MomentRepository.countActive() >= 5L) {
            TipDialog(this).show()
            return
        }
        // The shared public item is given a fresh identity and cleared deleteAt before
        // MomentService saves it as a new local moment.
        moment.resetUuid()
        moment.id = System.currentTimeMillis()
        moment.deleteAt = null
        moment.needUpdate = true
        moment.countdownFormat = CountdownFormat.getDefault()
        MomentService.saveMoment(moment)
        AnalyticsTracker.logMomentCloned(this, moment)
        ToastUtils.showShort(getString(R.string.event_added))
        // Emptying uuid again keeps this in-memory public item on the clone branch of onItemClick,
        // so tapping it later offers another copy.
        moment.uuid = ""
    }

    private fun deleteArchived(moment: Moment, di: DialogInterface, which: Int) {
        // Removes the moment through MomentService, then drops it from the archived list so the
        // rebuilt list no longer shows it.
        MomentService.deleteMomentWithData(this, moment)
        archivedMoments.remove(moment)
        rebuildList(mBinding.input.text.toString())
    }

    private fun revertArchived(moment: Moment, di: DialogInterface, which: Int) {
        val isVip = AccountManager.isVip
        if (isVip.not() && MomentRepository.countActive() >= 5L) {
            // 非会员最多添加 5 个事件
            TipDialog(this).show()
            return
        }

        // Clearing archivedAt restores the moment; the in-memory lists are then moved by hand
        // because they are not reloaded from the repository.
        moment.archivedAt = null
        MomentRepository.saveMoment(moment)

        archivedMoments.remove(moment)
        localMoments.add(moment)
        rebuildList(mBinding.input.text.toString())
    }

    /**
     * Merges the enabled sources, keeps moments whose name contains the input (case-sensitive),
     * then rebuilds the grouped rows and notifies the adapter.
     */
    private fun rebuildList(input: String = "") {
        val moments = ArrayList<Moment>()
        if (showLocal) {
            moments.addAll(localMoments)
        }
        if (showArchived) {
            moments.addAll(archivedMoments)
        }
        if (showPublic) {
            moments.addAll(publicMoments)
        }
        if (input.isNotEmpty()) {
            // Logs a search event on every rebuild with non-empty input, including rebuilds from
            // chip changes and refreshes.
            AnalyticsTracker.logSearch(this, input)
            moments.removeAll { !it.name.contains(input) }
        }
        items.clear()
        moments.forEachIndexed { index, moment ->
            val d = moment.solarDate
            // Keys order the rows: year header Y*1000000, month header adds month*10000, moment
            // row adds its index. A moment at index 7 in month 3 of year Y gets Y*1000000+30007,
            // sorting after header Y*1000000+30000 and after header Y*1000000.
            val yearKey = d.year * 1000000
            val monthKey = yearKey + d.monthOfYear * 10000
            val year = MomentListItem(
                true,
                yearKey,
                d.toString(yearFormatter).trim(),
                true
            )
            val month = MomentListItem(
                true,
                monthKey,
                d.toString(monthFormatter).trim(),
                false
            )
            val momentItem = MomentListItem(
                false,
                monthKey + index,
                "", false, moment
            )
            // Headers are added only once per key, so several moments in the same month share one
            // year row and one month row.
            if (items.none { it.key == year.key }) {
                items.add(year)
            }
            if (items.none { it.key == month.key }) {
                items.add(month)
            }
            items.add(momentItem)
        }
        // Sorting by key puts each header before its moments and orders moments within a month by
        // merge position.
        items.sortBy { it.key }
        adapter.notifyDataSetChanged()
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // All three flags are read from the chip group rather than from isChecked, so whichever
        // chip fired, the full filter state is recomputed.
        showArchived = mBinding.typeFilter.checkedChipIds.contains(R.id.chip_archived)
        showLocal = mBinding.typeFilter.checkedChipIds.contains(R.id.chip_local)
        showPublic = mBinding.typeFilter.checkedChipIds.contains(R.id.chip_public)
        rebuildList(mBinding.input.text.toString())
    }
}
