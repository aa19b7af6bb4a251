/*
 * Shows the home list of moments, filtered by the labels the user has selected and ordered by a
 * stored sort mode, under a header with the date, avatar and nick, label names, search and sort
 * controls. Each emission of the selected labels reaches observeMoments, which replaces the moment
 * query LiveData, sorts each result and hands it to the adapter's diff update, then schedules a
 * delayed background refresh. Item child clicks change moments in place (pin, expand, delete,
 * archive) and save them through MomentRepository, with Snackbar undo for delete and archive.
 * Shared preferences hold the sort mode, guide flags and display toggles, and the fragment listens
 * to them from onResume until onDestroy.
 */
package com.briverex.itime.ui.fragment

import account.AccountManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.snackbar.Snackbar
import com.briverex.itime.MyApplication
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.activity.AddActivity
import com.briverex.itime.activity.BirthdayImportActivity
import com.briverex.itime.activity.BirthdayShareActivity
import com.briverex.itime.activity.SearchActivity
import com.briverex.itime.activity.ShareMomentActivity
import com.briverex.itime.api.result.User
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.TimeSpan
import com.briverex.itime.bean.model.LabelModel
import com.briverex.itime.bean.model.MomentModel
import com.briverex.itime.bean.model.UserModel
import com.briverex.itime.databinding.FragmentMomentListBinding
import com.briverex.itime.service.worker.RefreshWorker
import com.briverex.itime.ui.account.ProfileActivity
import com.briverex.itime.ui.adapter.MomentDiffCallback
import com.briverex.itime.ui.adapter.MomentsListAdapter
import com.briverex.itime.ui.dialog.ChooseMomentTypeDialog
import com.briverex.itime.ui.dialog.DialogFactory
import com.briverex.itime.ui.dialog.TipDialog
import com.briverex.itime.ui.inhistory.TodayInHistoryActivity
import com.briverex.itime.ui.label.LabelSettingsAdapter
import com.briverex.itime.ui.label.LabelSettingsDialog
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.GoogleHelper
import com.briverex.itime.util.GuideUtil
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.WorkUtils
import com.briverex.itime.util.ext.isNightModeEnabled
import com.briverex.itime.util.ext.openDetail
import com.briverex.itime.util.ext.setGone
import com.briverex.itime.util.ext.show
import com.briverex.itime.util.ext.sortByStoredMode
import com.briverex.itime.util.startAnimatedVector
import com.briverex.itime.util.vibrateShort
import com.chad.library.adapter.base.listener.OnItemDragListener
import event.BindEvent
import io.objectbox.android.ObjectBoxLiveData
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.moment.MomentRepository
import theme.AppColors
import java.util.Locale

class MomentListFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener,
    View.OnClickListener {
    /**
     * Current moment query for the selected labels; observeMoments removes its observers before
     * replacing it, so only one query feeds the adapter at a time.
     */
    private var momentsLiveData: ObjectBoxLiveData<Moment>? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var binding: FragmentMomentListBinding
    lateinit var mContext: Context
    /**
     * The adapter's data list is what the click handlers, savePositions and the sort-mode resort
     * index into and edit directly.
     */
    private val momentsAdapter by lazy { MomentsListAdapter() }
    private val momentModel: MomentModel by viewModels()
    /**
     * Every emission of this LiveData triggers a full rebind of the list in onViewCreated.
     */
    private val timeSpanLiveData: ObjectBoxLiveData<TimeSpan> by lazy { MomentRepository.timeSpanLiveData() }
    /**
     * Used only to delay and coalesce refreshRunnable; pending posts are removed in observeMoments
     * and onDetach.
     */
    private val handler = Handler()
    private val refreshRunnable = Runnable { refreshData() }
    private val userModel: UserModel by inject()
    private lateinit var userLiveData: LiveData<User>
    private val vibrator by lazy {
        requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * Backed by the preference key KEY_SORT_MODE with default 1, so every write also reaches
     * onSharedPreferenceChanged while the listener is registered. The sort button cycles it
     * through 0 to 2, and savePositions sets it to 0.
     */
    private var sortMode by Preference("KEY_SORT_MODE", 1)


    private val labelModel: LabelModel by viewModel()
    /**
     * Each tap in the label settings list toggles that label in labelModel, which in turn drives
     * the selected-label observer.
     */
    private val labelSettingsAdapter: LabelSettingsAdapter by lazy {
        LabelSettingsAdapter(requireContext()) { label -> labelModel.toggleLabel(label) }
    }
    val labelSettingsDialog: LabelSettingsDialog by lazy {
        val dialog = LabelSettingsDialog(requireContext())
        dialog.setAdapter(labelSettingsAdapter)
        dialog
    }
    /**
     * The chooser refers to itself inside its callback; this works because the callback only runs
     * after the lazy value has been built and shown. The chosen type is passed to AddActivity by
     * its enum name under the "type" extra.
     */
    private val chooseMomentTypeDialog: ChooseMomentTypeDialog by lazy {
        ChooseMomentTypeDialog(requireActivity()) { type ->
            chooseMomentTypeDialog.dismiss()
            startActivity(Intent(requireContext(), AddActivity::class.java).putExtra("type", type.name))
        }
    }

    /**
     * A single Animation instance is shared by every header control that updateAnimations
     * animates.
     */
    private val breathingAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(requireBaseActivity(), R.anim.breathing_light)
    }

    /**
     * Chosen once per fragment from the app language: the Chinese pattern prints month/day then
     * the year, the English one prints the day, the short month name, a dot and the year.
     */
    private val dateFormatter: DateTimeFormatter by lazy {
        val isCn = ShareHelper.isChinese(requireContext())
        if (isCn) {
            DateTimeFormat.forPattern("MM/dd yyyy").withLocale(Locale.CHINA)
        } else {
            DateTimeFormat.forPattern("dd MMM.yyyy").withLocale(Locale.ENGLISH)
        }
    }


    /**
     * Gives access to the private lazy formatter under the JVM name dateFormatterValue.
     */
    @JvmName("dateFormatterValue")
    fun getDateFormatter(): DateTimeFormatter {
        return dateFormatter
    }


    /**
     * Runs after onCreateView, so binding already exists for applyThemeColors; loading the
     * selected labels feeds the selectedLabelData observer registered in onViewCreated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        applyThemeColors()
        labelModel.loadSelectedLabelData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Handles the header views that onViewCreated registers with this fragment as listener.
     */
    override fun onClick(v: View?) {
        if (v == null)
            return
        when (v.id) {
            R.id.iv_search -> {
                openActivity(SearchActivity::class.java)
            }
            R.id.btn_sort -> {
                (v as ImageView).startAnimatedVector()
                // Increment then wrap, as two separate preference writes: from 2 the first write
                // stores 3 and the second stores 0; from 0 the result is 1. The change listener
                // can run for both writes.
                setSortMode(getSortModeValue() + 1)
                setSortMode(getSortModeValue() % 3)
                ToastUtils.cancel()
                // The new mode, 0 to 2, indexes the homepage_styles string array for the toast.
                ToastUtils.showLong(
                    resources.getStringArray(R.array.homepage_styles)[getSortModeValue()]
                )
                // Guide flags follow one pattern: while the key is still true, the first tap stops
                // the breathing animation and stores false, so updateAnimations no longer picks
                // that control.
                if (preferences.getBoolean("quoSa0Ldg", true)) {
                    binding.btnSort.clearAnimation()
                    preferences.edit().putBoolean("quoSa0Ldg", false)
                        .apply()
                }
            }
            R.id.iv_avatar, R.id.tv_nick -> {
                // Signed-out users start Google sign-in when ShareHelper.isOversea() is true and
                // the MyApplication request otherwise; signed-in users go to the profile screen.
                if (!AccountManager.isSignedIn) {
                    if (ShareHelper.isOversea()) {
                        GoogleHelper.getInstance(requireContext())
                            .signIn(requireActivity())
                    } else {
                        MyApplication.instance.sendRequest(requireBaseActivity())
                    }
                } else {
                    ActivityUtils.startActivity(ProfileActivity::class.java)
                }
                if (preferences.getBoolean("vu5Chnabe", true)) {
                    binding.ivAvatar.clearAnimation()
                    preferences.edit().putBoolean("vu5Chnabe", false).apply();
                }
            }
            R.id.ll_tags -> {
                labelSettingsDialog.show()
                if (preferences.getBoolean("OY6oZepcf", true)) {
                    binding.llTags.clearAnimation()
                    preferences.edit().putBoolean("OY6oZepcf", false)
                        .apply()
                }

            }
            R.id.tv_home_date -> {
                ActivityUtils.startActivity(TodayInHistoryActivity::class.java)
                if (preferences.getBoolean("ONgoy1ee1", true)) {
                    binding.tvHomeDate.clearAnimation()
                    preferences.edit().putBoolean("ONgoy1ee1", false)
                        .apply()
                }

            }
        }
    }

    /**
     * The observers are registered before binding is assigned, yet their callbacks use it.
     * LiveData only delivers to an observer once its owner is at least started, which happens
     * after this method has returned with binding set.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        userLiveData = userModel.user
        userLiveData.observe(viewLifecycleOwner, Observer { user ->
            if (user != null) {
                binding.tvNick.text = user.nick
            } else {
                binding.tvNick.text = getString(R.string.tap_to_sign_in)
            }
            loadAvatar()
        })
        // The full label list refreshes the label settings dialog's adapter.
        labelModel.labelData.observe(viewLifecycleOwner, Observer<List<Label>> { labels ->
            onLabelsChanged(labels)
        })

        binding = FragmentMomentListBinding.inflate(inflater).apply {
            lifecycleOwner = viewLifecycleOwner
            fabAdd.setOnClickListener {
                // 免费版阻拦5个
                if (!AccountManager.isPremium() && MomentRepository.countActive() >= 5) {
                    TipDialog(requireContext()).display()
                    return@setOnClickListener
                }
                chooseMomentTypeDialog.show()
            }
        }
        return binding.root
    }

    /**
     * Unregistering here pairs with the registration in onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        momentsLiveData?.removeObservers(this)
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Drops a pending refresh, since refreshData calls requireContext, which throws once the
        // fragment is detached.
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * Event code 40 reapplies the theme colours; every other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BindEvent) {
        when (event.code) {
            40 -> {
                applyThemeColors()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        momentsAdapter.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Re-registered on each resume. The header and guide animations are rebuilt here because
        // their preferences may have changed while the fragment was paused.
        preferences.registerOnSharedPreferenceChangeListener(this)

        updateHeader()
        updateAnimations()

        momentsAdapter.onResume()
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        key ?: return
        when (key) {
            "KEY_SORT_MODE" -> {
                // The sort is done on a copy so the adapter's current list stays unchanged for the
                // diff to compare against; sortByStoredMode reads the newly stored mode.
                val mode = preferences.getInt(key, 1)
                AnalyticsTracker.onSortModeChanged(requireContext(), mode)

                val dataCopy = arrayListOf<Moment>()
                dataCopy.addAll(momentsAdapter.data)
                dataCopy.sortByStoredMode()
                momentsAdapter.setDiffNewData(dataCopy)
            }
            in GuideUtil.keys -> {
                updateAnimations()
            }
            "Nah0ooco" -> {
                // This key is the toggle that updateHeader reads for the time progress header.
                updateHeader()
            }
            "xou4EiCh" -> {
                // This key affects how every row is drawn, so all rows are rebound.
                momentsAdapter.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }


    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = findView(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = momentsAdapter
        // The intro card shows until its key is set to false. Closing it also opens the intro
        // dialog when there are at most 3 active moments or the user is premium: 2 moments shows
        // it, while 4 moments on a free account does not.
        if (preferences.getBoolean("Uo9ASNArjMhcdj", true)) {
            binding.empty.root.show()
            binding.empty.btnClose.setOnClickListener {
                binding.empty.root.setGone()
                preferences.edit().putBoolean("Uo9ASNArjMhcdj", false).apply()
                val momentsTotal = MomentRepository.countActive();
                if (momentsTotal <= 3L || AccountManager.isPremium())
                    DialogFactory.showIntroDialog(requireContext())
            }
        } else {
            binding.empty.root.setGone();
        }
        momentsAdapter.draggableModule.setOnItemDragListener(object :
            OnItemDragListener {
            // Dropping a dragged item saves the new order, which also switches the list to sort
            // mode 0.
            override fun onItemDragEnd(holder: RecyclerView.ViewHolder?, position: Int) {
                LogUtils.i("onItemDragEnd:$position")
                savePositions()
            }

            override fun onItemDragMoving(
                source: RecyclerView.ViewHolder?,
                from: Int,
                target: RecyclerView.ViewHolder?,
                to: Int
            ) {
                // Both holders are dereferenced with !!, so a null holder here throws.
                LogUtils.d(
                    "move from: " + source!!.adapterPosition + " to: " + target!!.adapterPosition
                )
            }

            override fun onItemDragStart(holder: RecyclerView.ViewHolder?, position: Int) {
                LogUtils.i("onItemDragStart:$position")

            }
        })
        momentsAdapter.setDiffCallback(MomentDiffCallback())

        momentsAdapter.setOnItemChildClickListener { adapter, view, position ->
            var adapterPosition = position + momentsAdapter.headerLayoutCount
            var moment = momentsAdapter.data[position]
            when (view.id) {
                R.id.iv_share -> {
                    // Birthday moments open their own share screen; every other type uses the
                    // generic one. Both receive the moment id.
                    if (moment.type == MomentType.BIRTHDAY)
                        startActivity(
                            Intent(context, BirthdayShareActivity::class.java).putExtra(
                                "id", momentsAdapter.data[position].id
                            )
                        )
                    else
                        startActivity(
                            Intent(
                                context,
                                ShareMomentActivity::class.java
                            ).putExtra(
                                "id", momentsAdapter.data[position].id
                            )
                        )
                }
                R.id.item_root, R.id.card_moment -> {
                    moment.openDetail(requireContext())
                    // Opening a moment clears the guide animation on that row's info block the
                    // first time, then stores the key as false.
                    if (preferences.getBoolean("yo9equeDa", true)) {
                        view.findViewById<View>(R.id.linear_info)?.clearAnimation()
                        preferences.edit().apply {
                            putBoolean("yo9equeDa", false)
                            apply()
                        }
                    }
                }
                R.id.iv_collapse -> {
                    // The expanded state is saved to the repository before the row is redrawn, so
                    // it persists.
                    moment.isExpanded = !moment.isExpanded
                    MomentRepository.saveMoment(moment)
                    adapter.notifyItemChanged(adapterPosition)
                }
                R.id.img_top -> {
                    // Pinning moves the moment to index 0 and then calls savePositions, which
                    // renumbers every moment and switches to sort mode 0 so the manual order stays
                    // on screen.
                    momentsAdapter.remove(moment)
                    momentsAdapter.addData(0, moment)
                    savePositions()
                    AnalyticsTracker.onMomentPinned(requireContext())
                }
                R.id.progress_circular, R.id.tv_days -> {
                    moment.isExpanded = !moment.isExpanded
                    MomentRepository.saveMoment(moment)
                    adapter.notifyItemChanged(adapterPosition)
                    if (preferences.getBoolean("AhNg8ohn", true)) {
                        view.clearAnimation()
                        preferences.edit().putBoolean("AhNg8ohn", false)
                            .apply()
                    }
                }
                R.id.img_delete -> {
                    // The moment is removed from the data list directly and marked with a deletion
                    // time and needUpdate before saving. The undo action clears deleteAt and puts
                    // it back at the same data index and row captured at click time.
                    // DeleteSnackbarCallback receives the moment too.
                    val removedMoment = momentsAdapter.data.removeAt(position)
                    removedMoment.deleteAt = DateTime.now()
                    momentsAdapter.notifyItemRemoved(adapterPosition)
                    vibrator.vibrateShort()
                    removedMoment.needUpdate = true
                    MomentRepository.saveMoment(removedMoment)
                    Snackbar.make(
                        view,
                        getString(R.string.removed, removedMoment.name),
                        Snackbar.LENGTH_LONG
                    ).apply {
                        addCallback(DeleteSnackbarCallback(this@MomentListFragment, removedMoment))
                        setAction(
                            R.string.drawback
                        ) {
                            removedMoment.deleteAt = null
                            momentsAdapter.data.add(position, removedMoment)
                            momentsAdapter.notifyItemInserted(adapterPosition)
                            MomentRepository.saveMoment(removedMoment)
                        }
                        show()
                    }
                }
                R.id.img_archive -> {
                    // Mirrors the delete flow, with archivedAt as the marker: undo clears it,
                    // reinserts at the captured index and saves again. ArchiveSnackbarCallback
                    // receives the moment too.
                    val archivedMoment = momentsAdapter.data.removeAt(position)
                    archivedMoment.archivedAt = DateTime.now()
                    archivedMoment.needUpdate = true
                    momentsAdapter.notifyItemRemoved(adapterPosition)
                    vibrator.vibrateShort()
                    MomentRepository.saveMoment(archivedMoment)
                    Snackbar.make(
                        view,
                        getString(R.string.archived_moment, archivedMoment.name),
                        Snackbar.LENGTH_LONG
                    ).apply {
                        addCallback(ArchiveSnackbarCallback(this@MomentListFragment, archivedMoment))
                        setAction(
                            R.string.drawback
                        ) {
                            archivedMoment.archivedAt = null
                            momentsAdapter.data.add(position, archivedMoment)
                            momentsAdapter.notifyItemInserted(adapterPosition)
                            MomentRepository.saveMoment(archivedMoment)
                        }
                        show()
                    }
                }
            }
        }

        // The date is set once, when the view is created.
        binding.tvHomeDate.text = DateTime.now().toString(dateFormatter)
        binding.ivAvatar.setOnClickListener(this@MomentListFragment)
        binding.tvNick.setOnClickListener(this)
        binding.llTags.setOnClickListener(this)
        binding.ivSearch.setOnClickListener(this)
        binding.btnSort.setOnClickListener(this)
        binding.llImportLunarBirthday.btnDismissTip
            .setOnClickListener {
                binding.llImportLunarBirthday.root.setGone()
                val editor: SharedPreferences.Editor = preferences.edit()
                // Storing false here stops observeMoments from showing the lunar birthday import
                // tip again.
                editor.putBoolean("meiYaigieh5A", false)
                editor.apply()
                ToastUtils.showShort(getString(R.string.import_tip))
            }
        binding.llImportLunarBirthday.btnImportBirthday
            .setOnClickListener {
                openActivity(BirthdayImportActivity::class.java)
            }

        binding.tvHomeDate.setOnClickListener(this)
        // Each selected-label emission updates the header text, replaces the moment query and
        // syncs the dialog's checked labels; the list is dereferenced with !!.
        labelModel.selectedLabelData
            .observe(viewLifecycleOwner, Observer<List<Label>> { labels ->
                updateLabelNames(labels!!)
                observeMoments(labels)
                labelSettingsDialog.setSelectedLabels(labels)
            })
        timeSpanLiveData.observe(viewLifecycleOwner, Observer {
            momentsAdapter.notifyDataSetChanged()
        })

    }

    private fun onLabelsChanged(labels: List<Label>?) {
        // The list is dereferenced with !!, so a null emission throws.
        labelSettingsAdapter.setLabels(labels!!)
        labelSettingsAdapter.notifyDataSetChanged()
    }

    private fun observeMoments(labels: List<Label>) {

        // Observers of the previous query are removed first, so results from older label
        // selections no longer reach the adapter.
        momentsLiveData?.removeObservers(viewLifecycleOwner)
        momentsLiveData = momentModel.getMomentsLiveData(labels.map { it.id }.toLongArray())
        momentsLiveData?.observe(viewLifecycleOwner, Observer {
            // A non-empty result may show the import tip (not on Huawei devices while its key is
            // true). It also reschedules the refresh: several emissions within one second lead to
            // one refreshData call, one second after the last of them.
            if (it!!.isNotEmpty()) {
                if (preferences.getBoolean("meiYaigieh5A", true)
                    && !ShareHelper.isHuawei()
                ) {
                    binding.llImportLunarBirthday.root.show()
                }
                handler.removeCallbacks(refreshRunnable)
                handler.postDelayed(refreshRunnable, 1000)
            }
            (it as MutableList<Moment>).sortByStoredMode()
            momentsAdapter.setDiffNewData(it)
        })
    }

    private fun updateLabelNames(labels: List<Label>) {
        labels.run {
            // With no label selected, the name of the "all" label is shown. Otherwise reduce puts
            // each later name in front, so labels A, B, C read "C/B/A".
            if (isEmpty()) {
                binding.tvLabelName.text = LabelSettingsAdapter.allLabel.name
            } else {
                binding.tvLabelName.text = this.map { it.name }.reduce { acc, s -> "$s/$acc" }
            }
        }
    }

    private fun applyThemeColors() {
        // Only day mode is recoloured; in night mode the layout's own colours stay.
        if (!isNightModeEnabled()) {
            binding.tvHomeDate.setTextColor(AppColors.foreground)
            binding.tvNick.setTextColor(AppColors.foreground)
            binding.tvLabelName.setTextColor(AppColors.foreground)
            binding.btnSort.setColorFilter(AppColors.foreground)
            binding.ivArrow.setColorFilter(AppColors.foreground)
            binding.ivSearch.setColorFilter(AppColors.foreground)
        }
    }

    private fun loadAvatar() {
        // Signed-in users get their account avatar, circle-cropped, with the default image as
        // placeholder and on error; currentUser is dereferenced with !!.
        if (AccountManager.isSignedIn) {
            ImageLoader.with(this)
                .load(AccountManager.currentUser!!.avatar)
                .placeholder(R.drawable.avatar_white)
                .error(R.drawable.avatar_white)
                .circleCrop()
                .into(binding.ivAvatar)
        } else {
            ImageLoader.with(this)
                .load(R.drawable.avatar_white)
                .into(binding.ivAvatar)
        }
    }


    private fun savePositions() {
        // Each moment's position becomes its current list index, every moment is upserted, and
        // sort mode 0 is stored. When the mode actually changes, the preference listener resorts
        // and diffs the list.
        momentsAdapter.data.forEachIndexed { index, moment ->
            moment.position = index
        }
        MomentRepository.upsertMoments(momentsAdapter.data)
        setSortMode(0)
    }

    @JvmName("applySortMode")
    private fun setSortMode(mode: Int) {
        sortMode = mode
    }

    private fun getSortModeValue(): Int {
        return sortMode
    }

    private fun updateAnimations() {
        // GuideUtil gives one active key per call; only the matching control starts breathing. The
        // sort button is only animated when more than one moment is active.
        when (GuideUtil.getActiveKey(requireContext())) {
            "OY6oZepcf" -> {
                binding.llTags.startAnimation(breathingAnimation)
            }
            "vu5Chnabe" -> {
                binding.ivAvatar.startAnimation(breathingAnimation)
            }
            "quoSa0Ldg" -> {
                if (MomentRepository.countActive() > 1) {
                    binding.btnSort.startAnimation(breathingAnimation)
                }
            }
            "ONgoy1ee1" -> {
                binding.tvHomeDate.startAnimation(breathingAnimation)
            }
        }
    }

    private fun updateHeader() {
        // Adding or removing the header changes headerLayoutCount, which the item click handler
        // adds to data indexes.
        if (preferences.getBoolean("Nah0ooco", false)) {
            momentsAdapter.setHeaderView(TimeProgressView(requireContext()))
        } else {
            momentsAdapter.removeAllHeaderView()
        }
    }

    companion object {
        /**
         * Builds the fragment with an empty arguments bundle.
         */
        fun newInstance(): MomentListFragment {
            val result = MomentListFragment()
            val bundle = Bundle()
            result.arguments = bundle
            return result
        }
    }

    private fun refreshData() {
        // Queues RefreshWorker through WorkUtils.enqueueUnique; it is called from the handler one
        // second after the last non-empty moment emission.
        WorkUtils.enqueueUnique(requireContext(), RefreshWorker::class.java)
    }

}
