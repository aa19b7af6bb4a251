/*
 * Shows two share-image styles for one moment, side by side in a ViewPager2, and hands sharing or
 * saving to whichever page is on screen. onViewCreated loads the moment by its "id" argument and
 * builds the two page fragments into imageFragments, reusing any the child manager restored. It
 * then briefly flips the pager to the second page and back. doAction and getFile work only after
 * the view exists, because they read binding and imageFragments.
 */
package com.briverex.itime.ui.fragment.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.umeng.socialize.bean.SHARE_MEDIA
import com.briverex.itime.Preference
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.FragmentMultiShareStyleBinding
import com.briverex.itime.ui.fragment.BaseFragment
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.getImageOrDefault
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.moment.MomentRepository

/**
 * 多种分享样式的fragment
 */
class MultiShareStyleFragment : BaseFragment() {
    /**
     * Set in onCreateView; while it is null, doAction and getFile silently do nothing.
     */
    private var binding: FragmentMultiShareStyleBinding? = null
    lateinit var moment: Moment
    lateinit var mAdapter: FragmentStateAdapter
    lateinit var countdownBuilder: CountdownBuilder
    /**
     * Read and written through the Preference delegate; it starts true and is cleared only by
     * showInFirst's second coroutine.
     */
    var isFirst by Preference("multi_share_first_show", true)

    /**
     * The list index equals the pager position: 0 is the ShareImageFragment style and 1 the
     * ImageShareStyleV1Fragment style.
     */
    val imageFragments by lazy {
        ArrayList<BaseImageShareFragment>()
    }

    /**
     * 分享图片
     */
    fun doAction(media: SHARE_MEDIA, file: File) {
        binding?.run {
            // currentItem indexes imageFragments directly, so the list order must match the pager
            // pages.
            imageFragments[viewPager.currentItem].shareImage(media, file)
        }
    }

    /**
     * 获取图片文件
     */
    fun getFile(action: (File) -> Unit) {
        binding?.run {
            imageFragments[viewPager.currentItem].saveImage { action(it) }
        }
    }

    /**
     * 首次展示动画
     */
    fun showInFirst() {
        // Both coroutines run on lifecycleScope. Together with onViewCreated's flip, the page goes
        // to 1 at 0 ms and 500 ms, then to 0 at 800 ms and 1500 ms.
        if (!isFirst) return
        lifecycleScope.launch {
            delay(500)
            binding!!.viewPager.setCurrentItem(1)
        }
        lifecycleScope.launch {
            delay(1500)
            binding!!.viewPager.setCurrentItem(0)
            isFirst = false
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentMultiShareStyleBinding.inflate(inflater, container, false)
            .also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument falls back to id 1, and the !! throws when no moment has that id.
        moment = MomentRepository.findById(requireArguments().getLong("id", 1L))!!
        countdownBuilder = CountdownBuilder(requireContext())
            .setMoment(moment)
            .setRoundToDay(true)
            .setShowName(true)
        // 初始化界面
        // Pages the pager saved (tagged "f0" and "f1") come back on a rotation and are kept.
        imageFragments += childFragmentManager.findFragmentByTag("f0") as? BaseImageShareFragment ?: ShareImageFragment.newInstance(
            moment.getImageOrDefault(requireActivity()),
            countdownBuilder.getDayDifference(),
            moment.name,
            moment.note
        )
        imageFragments += childFragmentManager.findFragmentByTag("f1") as? BaseImageShareFragment ?: ImageShareStyleV1Fragment.newInstance(moment.id)
        mAdapter = object : FragmentStateAdapter(childFragmentManager, lifecycle) {

            override fun createFragment(position: Int): Fragment {
                return imageFragments[position]
            }

            override fun getItemCount(): Int {
                // Fixed at 2 to match the two entries added to imageFragments above.
                return 2
            }
        }
        binding!!.viewPager.adapter = mAdapter

        binding!!.viewPager.setCurrentItem(1)
        lifecycleScope.launch {
            delay(800)
            binding!!.viewPager.setCurrentItem(0)
        }

        showInFirst()
    }

    companion object {
        /**
         * Stores the id under the "id" key that onViewCreated reads back.
         */
        fun newInstance(id: Long): MultiShareStyleFragment {
            val bundle = Bundle()
            bundle.putLong("id", id)
            return MultiShareStyleFragment().apply {
                arguments = bundle
            }
        }
    }
}
