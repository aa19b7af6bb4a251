/*
 * Shows a stack of Moment cards over a blurred wallpaper, with a clock, in a window that can
 * appear over the lock screen. onCreate sets up the window, a left-swipe Slidr gesture, a
 * minute-tick receiver and the card stack. It then observes the view model's moments, filters them
 * by the "aXa2thegee7d" preference, moves the moment saved under "aiSiequ6" to the front and hands
 * the list to LockScreenAdapter. Swiping a card rotates the adapter's list, blurs the new top
 * card's image into the wallpaper and saves its id, so the next load reopens at that card.
 * Countdown views in the visible cards are paused and resumed with the lifecycle and the slide
 * gesture.
 */
package com.briverex.itime.ui.lockscreen

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrInterface
import com.r0adkll.slidr.model.SlidrPosition
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.ActivityLockScreenBinding
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.WindowUtils
import com.briverex.itime.util.getImageOrDefault
import com.briverex.itime.util.transformation.BlurTransformation
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.StackFrom
import org.joda.time.format.DateTimeFormat

class LockScreenActivity : AppCompatActivity() {
    private val TAG = "LockScreenActivity"

    private lateinit var binding: ActivityLockScreenBinding

    lateinit var cardStackLayoutManager: CardStackLayoutManager
    lateinit var sliderInterface: SlidrInterface

    /**
     * Created on first use and kept by ViewModelProvider across configuration changes, so moments
     * stays with the view model rather than the activity instance.
     */
    val viewModel by lazy {
        ViewModelProvider(this).get(LockScreenViewModel::class.java)
    }

    /**
     * Read for the "aXa2thegee7d" show-all setting when moments load.
     */
    private val preferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * Holds the id of the current top card under "aiSiequ6", written on every swipe and read on
     * every load.
     */
    private val statePreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }

    val adapter by lazy {
        LockScreenAdapter()
    }

    private val timeTickReceiver by lazy { TimeTickReceiver() }

    /**
     * Formats one DateTime twice so time and date always agree, e.g. 9:05 PM shows as "21:05"
     * under the HH:mm pattern.
     */
    private fun updateTime() {
        val dt = org.joda.time.DateTime.now()
        binding.txtTime.text = dt.toString(timeFormatter)
        binding.txtDate.text = dt.toString(dateFormatter)
    }

    /**
     * Inner class so onReceive can call updateTime on this activity; the action check ignores any
     * other intent delivered to it.
     */
    inner class TimeTickReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_TIME_TICK) {
                updateTime()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    /**
     * Setup card stack layout. When a card is swiped away, the wallpaper follows the new top card.
     * The slider is locked while the card stack is touched.
     */
    private fun setupCardStack() {
        // Rewound cards would come back from the bottom, slowing as they land.
        val setting = com.yuyakaido.android.cardstackview.RewindAnimationSetting.Builder()
            .setDirection(Direction.Bottom)
            .setDuration(Duration.Normal.duration)
            .setInterpolator(DecelerateInterpolator())
            .build()
        // Order matters: the list is rotated first so the returned moment is the new top, then the
        // wallpaper and saved id follow it, and countdowns are resumed last on the rebound
        // holders.
        cardStackLayoutManager = CardStackLayoutManager(this, object : SimpleCardStackListener() {
            override fun onCardSwiped(direction: Direction?) {
                super.onCardSwiped(direction)
                // With moments [A, B, C], a swipe leaves [B, C, A] and returns B.
                val moment = adapter.cycleFirstMoment()
                setWallpaper(moment)
                statePreferences.edit()
                    .putLong("aiSiequ6", moment.id)
                    .apply()
                refreshVisibleCards()
            }
        }).apply {
            this.setStackFrom(StackFrom.Bottom)
            this.setDirections(Direction.FREEDOM)
            this.setVisibleCount(visibleCount)
            // Each card behind the top is drawn at 95% of the one in front, offset by 8.
            this.setScaleInterval(0.95f)
            this.setTranslationInterval(8f)
            this.setRewindAnimationSetting(setting)
        }

        with(binding.cardStackView) {
            layoutManager = cardStackLayoutManager
            adapter = this@LockScreenActivity.adapter
        }
        // Locking Slidr while a finger is down keeps a card drag from also sliding the activity
        // away; returning false lets the card stack still handle the touch.
        binding.cardStackView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> sliderInterface.lock()
                MotionEvent.ACTION_UP -> sliderInterface.unlock()
            }
            false
        }
    }

    /**
     * Set wallpaper(top card)
     */
    private fun setWallpaper(moment: Moment? = null) {
        // With no moment, the bundled wallpaper is shown blurred, on white until it loads.
        if (moment == null) {
            ImageLoader.with(binding.imgWallpaper)
                .load(R.drawable.widget_wallpaper)
                .placeholder(R.color.white)
                .transform(BlurTransformation(25, 16))
                .into(binding.imgWallpaper)
        } else {
            ImageLoader.with(binding.imgWallpaper)
                .load(moment.getImageOrDefault(this))
            .placeholder(binding.imgWallpaper.drawable)
                .transform(BlurTransformation(25))
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        binding.imgWallpaper.setImageDrawable(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }

    /**
     * Used for both the layout manager's visible count and the range that pauseVisibleCards walks.
     */
    private val visibleCount = 3
    val timeFormatter = DateTimeFormat.forPattern("HH:mm")
    /**
     * Lazy because getString needs the activity's resources, which are not ready while properties
     * are first initialized.
     */
    val dateFormatter by lazy {
        DateTimeFormat.forPattern(getString(R.string.format_date))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d("LockScreenActivity onCreate")
        // Lets this activity be shown above the keyguard.
        setShowWhenLocked(true)
        WindowUtils.setupWindow(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_lock_screen)
        val builder = SlidrConfig.Builder()
        // Swiping from anywhere on the left side (edge disabled) past half the width closes the
        // activity.
        sliderInterface = Slidr.attach(
            this,
            builder.sensitivity(1f)
                .position(SlidrPosition.LEFT)
                .edge(false)
                .listener(object : com.r0adkll.slidr.model.SlidrListener {
                    // Countdowns stop while the slide is in progress and restart on any state
                    // change.
                    override fun onSlideChange(percent: Float) {
                        pauseVisibleCards()
                    }

                    override fun onSlideStateChanged(state: Int) {
                        refreshVisibleCards()
                    }

                    override fun onSlideOpened() {

                    }

                    override fun onSlideClosed(): Boolean {
                        return false
                    }

                }).distanceThreshold(0.5f)
                .build()
        )

        // time
        updateTime()
        WindowUtils.setupTimeView(this, binding.txtTime)
        // ACTION_TIME_TICK fires once a minute and is delivered only to receivers registered at
        // runtime, which is why it is registered here and not in the manifest.
        val filter = IntentFilter(Intent.ACTION_TIME_TICK)
        ShareHelper.registerReceiverCompat(this, timeTickReceiver, filter)

        // card stack view
        setupCardStack()
        // Clearing first means each new emission replaces the list instead of appending to it.
        viewModel.momentLiveData.observe(this, { loadedMoments ->
            val showAll = preferences.getBoolean("aXa2thegee7d", true)
            viewModel.moments.clear()
            if (showAll) {
                viewModel.moments.addAll(loadedMoments)
            } else {
                viewModel.moments.addAll(loadedMoments.filter { it.isShowInLockScreen })
            }
            // -1 marks that no card has been swiped yet.
            val lastId =
                statePreferences.getLong("aiSiequ6", -1)
            if (lastId != -1L) {
                val index = viewModel.moments.indexOfFirst {
                    it.id == lastId
                }
                if (index > -1) {
                    // E.g. [A, B, C] with C's id saved gives index 2 and [C, A, B]; if the saved
                    // moment is gone or filtered out, index is -1 and the order is kept.
                    viewModel.moments.add(0, viewModel.moments.removeAt(index))
                }
            }
            // The adapter copies into its own list, so later card rotations do not change
            // viewModel.moments.
            adapter.setData(viewModel.moments)
            // With no moments the wallpaper is left as it is.
            if (viewModel.moments.isNotEmpty()) {
                setWallpaper(viewModel.moments[0])
            }
        })
    }

    /**
     * Walks every moment position but only holders currently bound return non-null, so only
     * on-screen cards resume.
     */
    fun refreshVisibleCards() {
        viewModel.moments.forEachIndexed { index, _ ->
            if (binding.cardStackView.findViewHolderForAdapterPosition(index) != null) {
                binding.cardStackView.findViewHolderForAdapterPosition(index)?.let {
                    (it as LockScreenViewHolder).countdownView.onResume()
                }
            }
        }
    }

    /**
     * Only the first visibleCount positions are checked, matching the cards the stack shows.
     */
    fun pauseVisibleCards() {
        for (index in 0 until visibleCount) {
            if (binding.cardStackView.findViewHolderForAdapterPosition(index) != null) {
                binding.cardStackView.findViewHolderForAdapterPosition(index)?.let {
                    (it as LockScreenViewHolder).countdownView.onPause()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        unregisterReceiver(timeTickReceiver)
        LogUtils.d("LockScreenActivity onDestroy")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        LogUtils.d("onKeyDown:$keyCode")
        when (event.keyCode) {
            // Back and Menu are consumed so they cannot leave this screen; all other keys get
            // default handling.
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU -> {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        binding.shimmerLayout.startShimmer()
        refreshVisibleCards()
        LogUtils.d("LockScreenActivity onResume")
    }

    override fun onStop() {
        super.onStop()
        // Countdowns stop while the activity is not visible and restart in onResume via
        // refreshVisibleCards.
        pauseVisibleCards()
        binding.shimmerLayout.stopShimmer()
        LogUtils.d("LockScreenActivity onStop")
    }
}
