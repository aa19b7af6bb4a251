/*
 * Shows a floating countdown window for one active moment and lets taps change which moment it
 * shows. show() checks the stored toggle and the repository, picks the stored moment or else the
 * first active overlapping one, fills the view model, and builds the float through EasyFloat,
 * whose layout callback binds the view and routes its touches into the gesture detector. A
 * confirmed single tap moves to the next moment in stored sort order through showMoment, which
 * stores the id and calls show again; a double tap opens the settings overlay. One shared instance
 * lives in the companion until dismiss clears it, while the id and the toggle persist through
 * Preference.
 */
package com.briverex.itime.ui.overlap

import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.get
import app.moment.MomentRepository
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.OverlapCountdownViewBinding
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.sortByStoredMode
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.anim.DefaultAnimator

class CountdownOverlap :
    BaseOverlap(),
    GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {

    companion object {
        private var instance: CountdownOverlap? = null
        private val TAG = "overlap_countdown"

        /**
         * Synchronized so that concurrent first calls create only one instance; after
         * clearInstance the next call builds a fresh object.
         */
        @Synchronized
        fun getInstance(): CountdownOverlap {
            if (instance == null) {
                instance = CountdownOverlap()
            }

            return instance!!
        }

        fun clearInstance() {
            instance = null
        }

        fun getTag(): String = TAG
    }

    /* ViewBinding */
    private var binding: OverlapCountdownViewBinding? = null

    /* 手势检测器 */
    protected val gestureDetector by lazy {
        // The detector reports plain gestures and double taps to this object, so
        // onSingleTapConfirmed and onDoubleTapEvent below both receive its events.
        GestureDetectorCompat(Utils.getApp(), this).apply {
            setOnDoubleTapListener(this@CountdownOverlap)
        }
    }

    /* 数据 */
    private val viewModel by lazy { OverlapCountdownViewModel() }
    /**
     * -1 means no moment is chosen; show then falls back to the first active overlapping moment,
     * because no active moment matches that id.
     */
    var showingEventId: Long by Preference("aeph7iGhi2ko2", -1L)
    var enable: Boolean by Preference("xie9tahPhoo9", false)

    private fun bindOverlayView(view: View) {
        // The float's root is a FrameLayout, and the binding attaches to its first child, which
        // holds the inflated countdown layout.
        binding = OverlapCountdownViewBinding.bind((view as FrameLayout)[0])
            .apply {
                setVm(viewModel)
                lifecycleOwner = this@CountdownOverlap
                // The countdown view observes this overlay's lifecycle, so it follows the
                // overlay's lifecycle events.
                lifecycle.addObserver(countdownView)
                // timer view
                countdownView.setItemOrientation(LinearLayout.HORIZONTAL)
                countdownView.setItemTextSize(12.0f, 10.0f)
                countdownView.setPadding(0)
                countdownView.setItemMargins(0, 0, dpToPx(2), 0)
                // display countdownView
                countdownView.onResume()

                touchArea.setOnTouchListener { clickedView, event -> onOverlayTouch(clickedView, event) }
            }
    }

    private fun onOverlayTouch(clickedView: View, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        // Returning true consumes the down event, so the touch area keeps receiving the rest of
        // each gesture for the detector.
        return true
    }

    /**
     * Update data and show overlap
     */
    fun showMoment(newMoment: Moment, show: Boolean = true) {
        showingEventId = newMoment.id.toLong()

        // An id of 0 or below stores the id but leaves the toggle as it was, so it cannot switch
        // the overlay on.
        if (showingEventId > 0) {
            enable = true
        }

        if (show) {
            show()
        }
    }

    /**
     * Turns the toggle off, resets the id and unflags every moment saved as overlapping, so a
     * later show returns early until a moment is shown again.
     */
    fun clearAll() {
        enable = false
        showingEventId = -1
        MomentRepository.findActiveOverlapping().forEach {
            it.overlap = false
            MomentRepository.save(it)
        }
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        // Dropping the instance means the next getInstance builds a new object with a fresh view
        // model and detector.
        clearInstance()
    }

    override val pageName: String get() {
        return TAG
    }

    /**
     * super.show runs first; each early return below then leaves the float unbuilt for this call.
     */
    override fun show() {
        super.show()

        // check if overlap toggle is on
        if (!enable) return
        // if there's no event, do nothing
        if (MomentRepository.countActive() == 0L) return
        // check if there's currently showing moment
        if (!MomentRepository.existsActiveById(showingEventId)) {
            // if not, pick event from top
            val events = MomentRepository.findActiveOverlapping()
            if (events.isEmpty()) return
            // choose the first one
            showingEventId = events[0].id.toLong()
        }

        // Reached only with an id that existsActiveById confirmed or that was just taken from the
        // overlapping list.
        val showingEvent = MomentRepository.findById(showingEventId)!!
        // Do not support TIME_USAGE
        if (showingEvent.type == MomentType.TIME_USAGE) return
        // Update data
        viewModel.setMoment(showingEvent)
        // Update overlap view
        EasyFloat.with(Utils.getApp())
            .setShowPattern(com.lzf.easyfloat.enums.ShowPattern.ALL_TIME)
            .setSidePattern(sidePattern)
            .setImmersionStatusBar(false)
            .setAnimator(DefaultAnimator())
            .setGravity(Gravity.START or Gravity.CENTER_VERTICAL, 0, 0)
            .setTag(pageName)
            .setLayout(R.layout.overlap_countdown_view) { view -> bindOverlayView(view) } // display layout
            .registerCallback {
                // Pausing the countdown while dragging and resuming it on drag end stops it from
                // ticking during the move.
                drag { _, _ ->
                    binding?.countdownView?.onPause()
                }
                dragEnd { _ ->
                    binding?.countdownView?.onResume()
                }
            }
            .show()
    }

    /**
     * Returning true on down lets the detector go on to recognise taps and double taps.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    override fun onLongPress(e: MotionEvent) {

    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        LogUtils.d("onDoubleTapEvent")
        // Called for the down, move and up of the second tap: the settings open once, on the up.
        if (e.actionMasked == MotionEvent.ACTION_UP) CountdownSettingsOverlap.getInstance().show()
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        LogUtils.d("onSingleTapConfirmed")
        val moments = MomentRepository.findActiveOverlapping().toMutableList()
        val currentMomentId = showingEventId
        if (moments.isNotEmpty()) {
            moments.sortByStoredMode()
            // With sorted ids 4, 7, 9 and 9 showing, the index is 2, then 3, which wraps to 0 and
            // shows 4; an id not in the list gives -1, then 0, the first moment.
            val currentIndex = moments.indexOfFirst { it.id?.toLong() == currentMomentId }
            val newDisplayIndex = currentIndex + 1
            val finalIndex = if (newDisplayIndex >= moments.size) 0 else newDisplayIndex
            val nextMoment = moments[finalIndex]
            showMoment(nextMoment)
        }
        return true
    }
}
