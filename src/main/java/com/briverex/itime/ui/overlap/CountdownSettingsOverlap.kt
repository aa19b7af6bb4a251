/*
 * Builds a floating settings window where the user picks which active moments the countdown
 * overlay shows, and saves that choice to MomentRepository. show() either refreshes an existing
 * float view or creates one, with initView wiring the list, tip, delete, cancel and save controls.
 * The adapter's selection starts from the moments already flagged overlap. Saving rewrites those
 * flags and may switch the overlay to a chosen moment. Orientation changes resize the window, and
 * dismiss() drops the singleton.
 */
package com.briverex.itime.ui.overlap

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.ui.VerticalSpaceItemDecoration
import com.briverex.itime.ui.adapter.PickMomentAdapter
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.setLottieBreatheGuideClick
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.lzf.easyfloat.EasyFloat
import app.moment.MomentRepository

/**
 * Only one settings window exists at a time; dismiss() drops the instance so the next
 * getInstance() builds a fresh one.
 */
class CountdownSettingsOverlap : BaseOverlap() {

    companion object {
        const val TAG = "overlap_settings"

        const val MODE_OFF = 0
        const val MODE_ON = 1

        private var instance: CountdownSettingsOverlap? = null

        fun getInstance(): CountdownSettingsOverlap {
            if (instance == null) instance = CountdownSettingsOverlap()
            return instance!!
        }

        fun clearInstance() {
            instance = null
        }
    }

    private val app by lazy { Utils.getApp() }
    private val adapter: PickMomentAdapter by lazy { PickMomentAdapter() }
    /**
     * Recomputed on every read as a new mutable list of the moments currently flagged overlap.
     */
    private val selectedMoments: List<Moment>
        get() = MomentRepository.findActiveOverlapping().toMutableList()

    val context: Context
        get() = app

    override val pageName: String
        get() = TAG

    override fun onLandscapeChanged(landscape: Boolean) {
        super.onLandscapeChanged(landscape)
        LogUtils.d("onOrientationChanged: landscape:$landscape")
        applyOrientation(landscape)
    }

    /**
     * Landscape sets the window to 450dp wide and the list to 180dp tall, and portrait uses full
     * screen width and 300dp. If the float view is missing, run receives null, so only the width
     * update happens.
     */
    private fun applyOrientation(landscape: Boolean) {
        EasyFloat.getFloatView(TAG)?.findViewById<RecyclerView>(R.id.list_moment).run {
            if (landscape) {
                EasyFloat.updateFloat(TAG, width = dpToPx(450))
                this?.layoutParams?.height = dpToPx(180)
            } else {
                this?.layoutParams?.height = dpToPx(300)
                EasyFloat.updateFloat(TAG, width = ScreenUtils.getScreenWidth())
            }
        }
    }

    override fun show() {
        super.show()

        // update data
        EasyFloat.getFloatView(TAG)?.apply {
            // The window already exists, so only the rows are reloaded and the window is re-shown.
            // The selection is left as it was. The return stops a second window with the same tag
            // from being built.
            adapter.setList(MomentRepository.findActive())
            EasyFloat.show(TAG)
            return
        }

        EasyFloat.with(Utils.getApp())
            .setShowPattern(com.lzf.easyfloat.enums.ShowPattern.ALL_TIME)
            .setSidePattern(com.lzf.easyfloat.enums.SidePattern.RESULT_HORIZONTAL)
            .setTag(TAG)
            .setGravity(Gravity.CENTER, 0, 0)
            .setDragEnable(false)
            .setMatchParent(true, false)
            .setLayout(R.layout.overlap_settings) { initView(this@CountdownSettingsOverlap, it) }
            .registerCallback {
                // On any dismissal, the countdown overlay is cleared when fewer than one moment
                // remains flagged overlap.
                dismiss {
                    if (MomentRepository.countOverlapping() < 1L) {
                        CountdownOverlap.getInstance().clearAll()
                    }
                }
            }
            .show()

        // apply the landscape size again once the window is shown
        if (isLandscape()) {
            scope.launch {
                delay(500)
                applyOrientation(true)
            }
        }
    }

    /**
     * Because the adapter is a lazy per-instance field, the next getInstance() also gets a new
     * adapter with no leftover selection.
     */
    override fun dismiss() {
        super.dismiss()
        clearInstance()
    }

    /**
     * Runs when the layout inflates, and the non-null assertions require all five ids in
     * overlap_settings. Rows get every active moment, then the selection is replaced with those
     * already flagged, so saving unchanged keeps the current set.
     */
    private fun initView(overlap: CountdownSettingsOverlap, root: View) {
        val rvMomentList = root.findViewById<RecyclerView>(R.id.list_moment)!!
        val tvCancel = root.findViewById<View>(R.id.tv_cancel)!!
        val lottieTiktok = root.findViewById<LottieAnimationView>(R.id.lottie_tip)!!
        val imgDelete = root.findViewById<View>(R.id.img_delete)!!
        val tvSave = root.findViewById<TextView>(R.id.tv_save)!!

        // Starts the tip animation near its end. After one second, a click guide opens the help
        // URL. It needs FLAG_ACTIVITY_NEW_TASK because it starts from the application context.
        lottieTiktok.progress = 0.9f
        imgDelete.setOnClickListener { onDeleteClick(it) }
        overlap.scope.launch {
            delay(1000)
            lottieTiktok.setLottieBreatheGuideClick("eec4yaewei0G") {
                val uri = Uri.parse(Utils.getApp().getString(R.string.url_help_overlap_tiktok))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                Utils.getApp().startActivity(intent)
            }
        }
        overlap.adapter.setSingleChoice(false)
        rvMomentList.layoutManager = LinearLayoutManager(overlap.context)
        rvMomentList.adapter = overlap.adapter
        rvMomentList.addItemDecoration(
            VerticalSpaceItemDecoration(dpToPx(8))
        )

        val actives = MomentRepository.findActive()
        adapter.addData(actives)
        adapter.getSelectedItems().clear()
        adapter.getSelectedItems().addAll(overlap.selectedMoments)

        tvCancel.setOnClickListener { onCancelClick(it) }
        tvSave.setOnClickListener { onSaveClick(it) }
    }

    /**
     * Example: with A and B flagged and C and D selected, A and B are saved as false, then C and D
     * as true. An empty selection shows a toast and changes nothing.
     */
    private fun onSaveClick(view: View) {
        val list = adapter.getSelectedItems()
        if (list.size == 0) {
            ToastUtils.showShort(R.string.at_lease_choose_one)
            return
        }

        // clear all
        MomentRepository.findActiveOverlapping().forEach {
            it.overlap = false
            MomentRepository.save(it)
        }

        // update selected
        list.forEach {
            it.overlap = true
            MomentRepository.save(it)
        }

        // check if current moment exist in list
        var showingMomentId by Preference("aeph7iGhi2ko2", -1L)
        // If that id is not in the selection, including the -1 default, the first selected moment
        // is written to the preference and shown.
        if (!list.map { it.id }.contains(showingMomentId)) {
            val moment = list[0]
            showingMomentId = moment.id
            CountdownOverlap.getInstance().showMoment(moment)
        }

        dismiss()
    }

    /**
     * Only the overlay is cleared, and the saved overlap flags and this window stay as they are.
     */
    private fun onDeleteClick(view: View) {
        CountdownOverlap.getInstance().clearAll()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }
}
