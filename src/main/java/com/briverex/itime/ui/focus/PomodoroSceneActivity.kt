/*
 * Shows the detail screen for one pomodoro scene, chosen by the "id" extra: the scene itself,
 * today's histories, a calendar fragment and a three-page chart pager, with buttons to start,
 * edit, delete and open stats. onCreate reads the id, loads the scene from PomodoroSceneRepository
 * and then observes view-model LiveData, so the bound scene and charts follow stored data. A
 * MagicIndicator tab strip switches the ViewPager2 pages when tapped, and bind sends the pager's
 * page events back to the strip. Deletion calls the server API first when logged in and otherwise
 * stays local; both paths end in removeScene.
 */
package com.briverex.itime.ui.focus

import account.AccountManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.activity.web.VueActivity
import com.briverex.itime.api.PomodoroSceneApi
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.databinding.ActivityPomodoroBinding
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.service.worker.sync.DownloadPomodoroWorker
import com.briverex.itime.ui.fragment.FocusCalendarFragment
import com.briverex.itime.ui.overlap.PomodoroOverlap
import com.briverex.itime.util.GuideUtil
import com.briverex.itime.util.asyncSleep
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.formatHours
import com.briverex.itime.util.ext.sumDurations
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.koin.android.ext.android.inject

class PomodoroSceneActivity : BaseActivity() {

    /**
     * Gives the pager one ChartFragment per page and passes the page position along with the scene
     * id. The page count is fixed at 3, but the tab count comes from chartTypes.size, so tabs and
     * pages only line up while that string array has three entries.
     */
    private class ChartAdapter(
        activity: FragmentActivity,
        val sceneId: Long
    ) : FragmentStateAdapter(activity) {
        override fun getItemCount() = 3

        override fun createFragment(position: Int): Fragment {
            return ChartFragment.newInstance(sceneId, position)
        }

    }

    private val viewModel: PomodoroViewModel by viewModels()
    private val sceneApi by inject<PomodoroSceneApi>()

    /**
     * Lazy, so the resource array is read on first use after the activity is attached instead of
     * at construction.
     */
    private val chartTypes: Array<String> by lazy {
        resources.getStringArray(R.array.statistics_chart_type)
    }


    /**
     * -1 marks "no scene"; onCreate finishes at once when it stays -1.
     */
    private var sceneId: Long = -1
    private lateinit var pomodoroScene: PomodoroScene
    private lateinit var binding: ActivityPomodoroBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPomodoroBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.viewModel = viewModel
        // A missing extras bundle and a missing "id" key both give -1, so the screen closes before
        // pomodoroScene is ever read.
        sceneId = intent.extras?.getLong("id", -1L) ?: -1
        if (sceneId == -1L) {
            finish()
            return
        }
        // Schedules the pomodoro download worker every time the screen is created, before the
        // scene is read from the local repository.
        DownloadPomodoroWorker.enqueue(this)
        // The lateinit field has to be set here because onDeleteClicked later reads its name.
        pomodoroScene = PomodoroSceneRepository.get(sceneId)!!
        binding.scene = pomodoroScene

        replaceFragment(FocusCalendarFragment.newInstance(sceneId), binding.calendarContainer.id)

        // Every emission replaces the cached scene with the first list element and passes it to
        // the view model and the binding. A null or empty list means no scene exists for this id,
        // so the screen closes.
        viewModel.scenesOf(sceneId)
            .observe(this) { scenes ->
                if (scenes.isNullOrEmpty()) {
                    finish()
                } else {
                    pomodoroScene = scenes.first()
                    viewModel.updateScene(pomodoroScene)
                    binding.scene = scenes.first()
                }
            }

        // Only the fact of a change matters here: the emitted value is ignored and histories are
        // reloaded for this scene.
        viewModel.historiesOf(sceneId).observe(this) {
            viewModel.reloadHistories(sceneId)
        }

        binding.btnStart.setOnClickListener(::onStartClicked)
        binding.btnBack.setOnClickListener(::onBackClicked)
        binding.btnEdit.setOnClickListener(::onEditClicked)
        binding.btnDelete.setOnClickListener(::onDeleteClicked)
        binding.statistics.root.setOnClickListener(::onStatsClicked)

        // The summary shows the summed duration formatted as hours plus the number of histories.
        // The chart is given the same list and then redrawn.
        viewModel.todayHistories().observe(this) { histories ->
            val totalDuration = histories!!.sumDurations()
            binding.todaySummary.text = getString(
                R.string.time_usage_today_summary,
                totalDuration.formatHours(),
                histories.size
            )
            binding.todayChart.setData(histories)
            binding.todayChart.refresh()
        }

        val chartAdapter = ChartAdapter(this, sceneId)
        val commonNavigator = CommonNavigator(this)
        // With adjustMode on, the titles share the strip's width equally instead of scrolling.
        commonNavigator.adjustMode = true

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return chartTypes.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val pagerIndicator = LinePagerIndicator(context)
                // The pill fills the 28dp strip less 1dp at top and bottom. At density 2.0 that
                // gives 56px height and 2px padding, so the line is 52px high with a 26px radius,
                // which makes the ends fully round, and it sits 2px up from the bottom.
                val indicatorHeight = 28.dpToPx().toFloat()
                val padding = UIUtil.dip2px(context, 1.0).toFloat()
                pagerIndicator.run {
                    lineHeight = indicatorHeight - 2 * padding
                    roundRadius = (indicatorHeight - 2 * padding) / 2
                    yOffset = padding
                    setColors(Color.parseColor("#FFC455"))
                }
                return pagerIndicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ClipPagerTitleView(context)
                titleView.text = chartTypes[index]
                titleView.textColor =
                    ContextCompat.getColor(context, R.color.black_space_shuttle)
                titleView.clipColor = Color.WHITE
                // Tapping a title is the only way to change pages, because swiping is disabled
                // below. The page change then reaches the indicator through bind.
                titleView.setOnClickListener {
                    binding.chartPager.currentItem = index
                }
                return titleView
            }
        }

        binding.magicIndicator.navigator = commonNavigator
        binding.chartPager.adapter = chartAdapter
        binding.chartPager.isUserInputEnabled = false
        bind(binding.magicIndicator, binding.chartPager)

        // Shows a one-time guide pointing at the statistics area, identified by the given key.
        GuideUtil.showGuides(
            this,
            mutableListOf(GuideUtil.GuideBean("eudu2seeV6Sh3", binding.statistics.root))
        )
    }

    // Forwards the pager's page events to the indicator
    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager2) {
        // Each call adds another callback, so calling bind twice on the same pager would forward
        // every event twice.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                magicIndicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                magicIndicator.onPageScrollStateChanged(state)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun onStartClicked(view: View) {
        // If the clock is running for a different scene with a positive id, the dialog offers to
        // open that scene's clock and this scene is not started. If it runs for this same scene,
        // control falls through and the clock screen opens for this scene.
        if (ClockWork.instance.isStarted) {
            val runningSceneId = ClockWork.instance.sceneId
            if (runningSceneId != sceneId && runningSceneId > 0) {
                val sceneName = PomodoroSceneRepository.get(runningSceneId)!!.name
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.time_usage_is_running, sceneName))
                    .setPositiveButton(R.string.view) { _, _ ->
                        Intent(this, PomodoroClockActivity::class.java).let {
                            it.putExtra("id", runningSceneId)
                            startActivity(it)
                        }
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                return
            }
        }
        Intent(this, PomodoroClockActivity::class.java).let {
            it.putExtra("id", sceneId)
            startActivity(it)
        }

    }

    override fun onResume() {
        super.onResume()
        // The chart is redrawn right away. Histories reload after a one-second delay, and
        // withStarted holds that reload until the activity is at least STARTED, so it waits if the
        // screen was stopped in the meantime.
        binding.todayChart.refresh()
        lifecycleScope.launch {
            asyncSleep(1000)
            withStarted {
                viewModel.reloadHistories(sceneId)
            }
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onEditClicked(view: View) {
        // Editing is done in a web page that gets the scene id in its query string.
        VueActivity.start(this, "/pomodoro/scene/add?id=${sceneId}")
    }

    private fun onDeleteClicked(view: View) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.delete_pomodoro_scene, pomodoroScene.name))
            .setPositiveButton(R.string.delete, ::onDeleteConfirmed)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * When logged in, the scene is removed locally only after the server reports OK. A non-OK
     * reply or an exception shows a toast and keeps the scene. The finally block hides the loading
     * view on every path, including the early return@launch.
     */
    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        if (AccountManager.isLoggedIn) {
            showLoading()
            lifecycleScope.launch {
                try {
                    val response = sceneApi.delete(sceneId)
                    if (!response.isOK()) {
                        Toast.makeText(
                            this@PomodoroSceneActivity,
                            R.string.local_task_unknown_error,
                            Toast.LENGTH_SHORT
                        ).show()
                        return@launch
                    }
                    removeScene()
                } catch (e: Exception) {
                    Toast.makeText(
                        this@PomodoroSceneActivity,
                        R.string.local_task_unknown_error,
                        Toast.LENGTH_SHORT
                    ).show()
                } finally {
                    dismissLoading()
                }
            }
        } else {
            removeScene()
        }
    }

    /**
     * If the overlay is showing this scene it is hidden first, so it does not keep pointing at a
     * removed scene. Then the local record is deleted and the screen closes.
     */
    private fun removeScene() {
        val overlap = PomodoroOverlap.getInstance()
        if (overlap.sceneId == sceneId) {
            overlap.hide()
        }
        PomodoroSceneRepository.remove(sceneId)
        finish()
    }

    private fun onStatsClicked(v: View) {
        // The stats sync and the fast chart sync run in order under a loading view, which is
        // dismissed whether or not they succeed.
        lifecycleScope.launch {
            try {
                showLoading()
                PomodoroStatsWork.syncStats()
                PomodoroStatsWork.syncStatsChartsQuietWithFastMode()
            } catch (e: Exception) {
            } finally {
                dismissLoading()
            }
        }
    }

    companion object {
        fun start(context: Context, id: Long) {
            context.startActivity(Intent(context, PomodoroSceneActivity::class.java).apply {
                // NEW_TASK lets callers start this screen from a context that is not an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("id", id)
            })
        }
    }
}
