/*
 * Builds a share screen for one moment from two card pages in a ViewPager2 and a horizontal row of
 * share buttons. onCreate loads the moment by the id intent extra, builds a day-rounded
 * CountdownBuilder, and fills shareFragments before attaching pagerAdapter, whose createFragment
 * indexes that list. A button click asks the current page's fragment to save its image and passes
 * a ShareResultCallback. That callback gets the resulting file and either saves it locally or
 * tracks and shares it through the page current at that moment.
 */
package com.briverex.itime.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.blankj.utilcode.util.LogUtils
import com.umeng.socialize.bean.SHARE_MEDIA
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.ActivityBirthdayShareBinding
import com.briverex.itime.ui.adapter.ShareButtonAdapter
import com.briverex.itime.ui.fragment.share.BaseImageShareFragment
import com.briverex.itime.ui.fragment.share.BirthdayShareFragment
import com.briverex.itime.ui.fragment.share.ShareImageFragment
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.FileSaver
import com.briverex.itime.util.getImageOrDefault
import app.moment.MomentRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

class BirthdayShareActivity : BaseActivity() {
    lateinit var mBinding: ActivityBirthdayShareBinding
    private lateinit var moment: Moment
    lateinit var countdownBuilder: CountdownBuilder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_birthday_share)
        val momentId = intent.getLongExtra("id", 1)
        // The id must match a stored moment; the whole screen is built from it.
        moment = MomentRepository.findById(momentId)!!
        countdownBuilder = CountdownBuilder(this)
                .setMoment(moment)
                .setRoundToDay(true)
                .setShowName(true)
        // Order matters: index 0 is the birthday card and index 1 the image card. The pager shows
        // exactly two pages, and currentItem indexes this list. After a rotation the pager brings
        // back its saved pages (tagged "f0" and "f1"), and those are kept.
        shareFragments.add(supportFragmentManager.findFragmentByTag("f0") as? BaseImageShareFragment ?: BirthdayShareFragment.newInstance(moment))
        val imageUrl = moment.getImageOrDefault(this)
        // A whole-day count, since the builder rounds to days; the image card shows it.
        val days = countdownBuilder.getDayDifference()
        shareFragments.add(
            supportFragmentManager.findFragmentByTag("f1") as? BaseImageShareFragment ?: ShareImageFragment.newInstance(
                imageUrl,
                days,
                moment.name,
                moment.note
            )
        )
        mBinding.vpShareHolder.run {
            adapter = pagerAdapter
            currentItem = 1
            // Start on the second page, then slide back to the first one
            this@BirthdayShareActivity.lifecycleScope.launch {
                // The delay runs in lifecycleScope, so it is cancelled if the activity is
                // destroyed within the 800 ms.
                delay(800)
                currentItem = 0
            }
        }

        addShareButtons()
        mBinding.ivBack.setOnClickListener { onBackClick(it) }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    val shareButtonAdapter = ShareButtonAdapter()

    /**
     * Built without a SHARE_MEDIA argument; ShareResultCallback treats a null media as the save
     * action, so this button stores the image instead of sharing it.
     */
    val saveImageItem: ShareButtonAdapter.ShareButtonItem by lazy {
        ShareButtonAdapter.ShareButtonItem(
            getString(R.string.save_image),
            R.drawable.ic_download,
            0xFFF2BA6B.toInt()
        )
    }

    /**
     * The order of the addData calls sets the order of the buttons in the row, with saving first.
     * Each color is a Long literal because, for example, 0xFFF2BA6B exceeds Int.MAX_VALUE; toInt
     * keeps the same 32 ARGB bits as a negative Int.
     */
    fun addShareButtons() {
        shareButtonAdapter.addData(saveImageItem)
        shareButtonAdapter.addData(
            ShareButtonAdapter.ShareButtonItem(
                getString(R.string.share_wx_circle),
                R.drawable.umeng_socialize_wxcircle, 0xFF71CA80.toInt(),
                SHARE_MEDIA.WEIXIN_CIRCLE
            )
        )
        shareButtonAdapter.addData(
            ShareButtonAdapter.ShareButtonItem(
                getString(R.string.share_wx),
                R.drawable.umeng_socialize_wechat,
                0xFF78C966.toInt(), SHARE_MEDIA.WEIXIN
            )
        )
        shareButtonAdapter.addData(
            ShareButtonAdapter.ShareButtonItem(
                getString(R.string.share_qq),
                R.drawable.umeng_socialize_qq,
                0xFF78C4F6.toInt(),
                SHARE_MEDIA.QQ
            )
        )
        shareButtonAdapter.addData(
            ShareButtonAdapter.ShareButtonItem(
                getString(R.string.share_qq_zone),
                R.drawable.ic_qzone,
                0xFFECCC58.toInt(),
                SHARE_MEDIA.QZONE
            )
        )
        shareButtonAdapter.addData(
            ShareButtonAdapter.ShareButtonItem(
                getString(R.string.share_email),
                R.drawable.umeng_socialize_gmail,
                0xFF1087C7.toInt(),
                SHARE_MEDIA.EMAIL
            )
        )
        shareButtonAdapter.addData(
            ShareButtonAdapter.ShareButtonItem(
                getString(R.string.share_sms),
                R.drawable.umeng_socialize_sms,
                0xFF2AA218.toInt(),
                SHARE_MEDIA.SMS
            )
        )
        shareButtonAdapter.addData(
            ShareButtonAdapter.ShareButtonItem(
                getString(R.string.more),
                R.drawable.umeng_socialize_more,
                0xFFFA9B56.toInt(), SHARE_MEDIA.MORE
            )
        )
        mBinding.rvShareIcons.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mBinding.rvShareIcons.adapter = shareButtonAdapter
        // position indexes shareButtonAdapter.data, and the fragment is picked by the pager's
        // currentItem, so the card that is visible is the one saved.
        shareButtonAdapter.setOnItemClickListener { _, _, position ->
            val item =
                shareButtonAdapter.data[position]
            val media = item.media
            shareFragments[mBinding.vpShareHolder.currentItem].saveImage(
                ShareResultCallback(
                    media,
                    this
                )
            )
        }
    }

    val shareFragments = mutableListOf<BaseImageShareFragment>()
    /**
     * Created with the activity's fragment manager and lifecycle when the activity object is
     * built; both pages come from shareFragments, so that list must hold two fragments before the
     * adapter is attached.
     */
    val pagerAdapter: FragmentStateAdapter =
        object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
            // Fixed at two to match the two fragments added in onCreate.
            override fun getItemCount(): Int = 2

            override fun createFragment(position: Int): Fragment =
                shareFragments[position]
        }

    /**
     * Handles the saved image: without a share target it is kept locally,
     * otherwise it is shared through the current page.
     */
    private class ShareResultCallback(
        private val media: SHARE_MEDIA?,
        private val activity: BirthdayShareActivity
    ) : (File) -> Unit {
        /**
         * Called with the image file produced by the page's saveImage.
         */
        override operator fun invoke(file: File) {
            if (media == null) {
                // A non-null result from FileSaver.save counts as saved, and the message then
                // shows the file path; otherwise a failure text is shown.
                val saved = FileSaver.save(activity, file) != null
                Toast.makeText(
                    activity,
                    if (saved) activity.getString(R.string.saved_in).format(file.path) else activity.getString(R.string.file_created_failed),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                LogUtils.d("file-->" + file.absoluteFile)
                // Only shares are tracked; saving locally is not.
                AnalyticsTracker.trackShare(
                    activity,
                    activity.moment
                )
                // currentItem is read again here, so if the page changed after the click, the
                // share goes through the page now visible.
                activity.shareFragments[activity.mBinding.vpShareHolder.currentItem]
                    .shareImage(media, file)
            }
        }
    }
}
