/*
 * Shows a one-page tabbed screen, reusing the media picker layout, whose only page hosts a
 * ColorFragment. onCreate sets the pager adapter first, then attaches the mediator that labels
 * tabs, then wires the back button to close the screen.
 */
package com.briverex.itime.activity

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.briverex.itime.R
import com.briverex.itime.databinding.ActivityMediaPickerBinding
import com.briverex.itime.ui.fragment.ColorFragment

class WidgetTextColorActivity : BaseActivity() {

    private lateinit var binding: ActivityMediaPickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_media_picker)
        binding.viewPager.adapter = FragmentsAdapter(this)
        // Keeps up to three pages on either side alive; with a single page this has no visible
        // effect.
        binding.viewPager.offscreenPageLimit = 3
        // attach must run after the adapter is set, because the mediator builds its tabs from the
        // adapter's item count.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab: TabLayout.Tab, index ->
            setupTab(tab, index)
        }.attach()
        binding.backButton.setOnClickListener { finishActivity(it) }
    }

    private class FragmentsAdapter(activity: FragmentActivity) :
        FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            return 1
        }

        override fun createFragment(position: Int): Fragment {
            // Every position gets a fresh fragment created with argument 0.
            return ColorFragment.newInstance(0)
        }
    }

    private fun setupTab(tab: TabLayout.Tab, index: Int) {
        when (index) {
            0 -> {
                tab.text = getString(R.string.color)
            }
        }
    }

    private fun finishActivity(view: View) {
        finish()
    }

}
