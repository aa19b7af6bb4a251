/*
 * Shows three swipeable pages under tabs: video, picture and settings. A back button closes the
 * screen. onCreate sets the layout and gives MediaFragmentAdapter to the ViewPager2. It then
 * attaches a TabLayoutMediator, which names each tab through bindTabText. Positions 0, 1 and 2
 * must mean the same page in bindTabText and in createFragment, or tabs show the wrong titles.
 */
package com.briverex.itime.activity

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.briverex.itime.R
import com.briverex.itime.databinding.ActivityMediaPickerBinding
import com.briverex.itime.ui.fragment.MediaPictureFragment
import com.briverex.itime.ui.fragment.MediaVideoFragment
import com.briverex.itime.ui.moment.MomentDetailSettingsFragment

class MediaPickerActivity : BaseActivity() {
    private lateinit var binding: ActivityMediaPickerBinding

    private fun bindTabText(tab: TabLayout.Tab, position: Int) {
        // Any position past 2 leaves the tab text unset.
        when (position) {
            0 -> tab.text = getString(R.string.video)
            1 -> tab.text = getString(R.string.picture)
            2 -> tab.text = getString(R.string.settings)
        }
    }

    private fun closeOnClick(view: View) {
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding =
            DataBindingUtil.setContentView(this, R.layout.activity_media_picker)
        binding.viewPager.adapter = MediaFragmentAdapter(this@MediaPickerActivity)
        // With a limit of 3 and only 3 pages, all pages stay alive while the user switches tabs.
        binding.viewPager.offscreenPageLimit = 3
        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager
        ) { tab, position ->
            run { bindTabText(tab, position) }
        }.attach()
        binding.backButton.setOnClickListener { closeOnClick(it) }
    }

    class MediaFragmentAdapter(fragmentActivity: FragmentActivity) :
        FragmentStateAdapter(fragmentActivity) {
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> MediaVideoFragment.newInstance()
                // The picture page is sized to the full screen, measured when the page is created.
                1 -> MediaPictureFragment.newInstance(
                    ScreenUtils.getScreenWidth(),
                    ScreenUtils.getScreenHeight()
                )
                2 -> MomentDetailSettingsFragment()
                else -> MediaPictureFragment()
            }
        }

        /**
         * This count must match the branches in createFragment and in bindTabText.
         */
        override fun getItemCount(): Int {
            return 3
        }

    }
}
