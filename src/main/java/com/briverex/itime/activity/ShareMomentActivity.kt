/*
 * Presents a share screen for one moment. It loads the moment by the id in the launching intent,
 * builds a countdown title and share text, and shows a two-tab pager: the first page is a style
 * fragment, and the second tab launches a WeChat mini program instead of staying selected.
 * Clicking a button in the horizontal row below asks the style fragment for its rendered file,
 * then either saves that file or hands it to the fragment for the button's platform. The activity
 * and the pager adapter share one MultiShareStyleFragment instance, and results from the share SDK
 * are passed on from onActivityResult.
 */
package com.briverex.itime.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig
import com.briverex.itime.R
import com.briverex.itime.api.result.WebMoment
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.ActivityShareMomentBinding
import com.briverex.itime.service.worker.sync.toWebMoment
import com.briverex.itime.ui.adapter.ShareButtonAdapter
import com.briverex.itime.ui.fragment.WebFragment
import com.briverex.itime.ui.fragment.share.MultiShareStyleFragment
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.FileSaver
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.StoragePermissionHelper
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.ext.getShareContent
import com.briverex.itime.util.ext.loadMomentImage
import com.briverex.itime.util.getImageOrDefault
import app.moment.MomentRepository
import theme.AppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareMomentActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any other member reads it; every later step (title, thumbnail,
     * tracking, mini-program path) depends on it.
     */
    private lateinit var moment: Moment
    private lateinit var binding: ActivityShareMomentBinding
    /**
     * Either the fragment the pager restored or a new one; the pager adapter returns this same
     * object for page 0.
     */
    private lateinit var multiShareFragment: MultiShareStyleFragment

    /**
     * Title and content are filled once in onCreate and read by shareWeb when it builds the web
     * card.
     */
    private var shareTitle = ""
    private var shareContent = ""
    private var shareUrl: String? = null
    private lateinit var webMoment: WebMoment

    /**
     * Stays null until loadThumbBitmap finishes on the IO dispatcher after onCreate.
     */
    var thumbBitmap: Bitmap? = null
    /**
     * Copied from the moment so launchMiniProgram can put it into the mini-program page path as
     * the uuid query value.
     */
    private var momentUuid: String? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share SDK starts other apps for a result, so the result is passed on to UMShareAPI
        // to let its listeners receive the outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * One adapter is shared by the setup in onCreate, the tab listener that inserts the save
     * button, and the click handler that reads its data by position.
     */
    val shareButtonAdapter = ShareButtonAdapter()

    /**
     * Built without a platform argument; onShareItemClick treats an item whose media is null as a
     * request to save the file. Lazy creation keeps a single instance, so the tab listener's
     * indexOf check finds the same object it inserted.
     */
    val saveButtonItem by lazy {
        ShareButtonAdapter.ShareButtonItem(
            getString(R.string.save_image),
            R.drawable.ic_download,
            0xFFF2BA6B.toInt()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShareMomentBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        lifecycleScope.launch(Dispatchers.IO) {
            // Touches ShareHelper so it is initialized on a background thread
            ShareHelper
        }

        StoragePermissionHelper.requestStoragePermission({}, {})

        binding.tabLayout.setBackgroundColor(AppColors.E0)
        initSystemBar(
            this,
            AppColors.E0
        )
        // Falls back to id 1 when the intent carries no "id" extra.
        val momentId = intent.getLongExtra("id", 1L)
        // The non-null assertion throws if the repository finds no moment, so the screen cannot
        // open without a stored one.
        moment = MomentRepository.findById(momentId)!!
        shareUrl = moment.getImageOrDefault(this)
        webMoment = moment.toWebMoment()
        momentUuid = moment.uuid
        // The title is the countdown text rounded to whole days with the moment's name included.
        shareTitle = CountdownBuilder(this).setMoment(moment)
            .setRoundToDay(true)
            .setShowName(true)
            .build()
            .toString()
        shareContent = moment.getShareContent()
        // After a rotation the pager brings back its saved page (tagged "f0"), so that one is kept.
        multiShareFragment = supportFragmentManager.findFragmentByTag("f0") as? MultiShareStyleFragment
            ?: MultiShareStyleFragment.newInstance(moment.id)


        // Labels are indexed by pager position: 0 is the image page and 1 is the mini-program tab.
        val tabs = arrayListOf(getString(R.string.image), getString(R.string.wechat_miniapp))
        binding.viewPager.adapter = SharePagerAdapter(this, moment, multiShareFragment)
        binding.viewPager.isUserInputEnabled = false// 禁止滑动
        // Choosing tab 1 first re-selects tab 0, which calls this listener again for position 0,
        // and then starts the mini program. Page 1 therefore never stays shown.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 1) {
                    binding.tabLayout.getTabAt(0)?.select()
                    launchMiniProgram()
                }
                if (tab.position == 0) {
                    val index = shareButtonAdapter.data.indexOf(saveButtonItem)
                    // The save button is inserted only here, at index 0, and only when it is
                    // absent, so repeated selections of tab 0 add no duplicates.
                    if (index == -1) {
                        shareButtonAdapter.addData(0, saveButtonItem)
                    }
                    binding.recyclerView.scrollToPosition(0)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // The mediator creates one tab per pager item (two) and takes each label from tabs by
        // position.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = tabs[position]
        }.attach()

        shareButtonAdapter.animationEnable = true
        // Platform buttons are appended in this order. Each carries the SHARE_MEDIA value that
        // onShareItemClick later passes to doAction.
        shareButtonAdapter.addData(
            ShareButtonAdapter.ShareButtonItem(
                getString(R.string.share_wx_circle), R.drawable.umeng_socialize_wxcircle,
                0xFF71CA80.toInt(),
                SHARE_MEDIA.WEIXIN_CIRCLE
            )
        )
        shareButtonAdapter.addData(
            ShareButtonAdapter.ShareButtonItem(
                getString(R.string.share_wx),
                R.drawable.umeng_socialize_wechat,
                0xFF78C966.toInt(),
                SHARE_MEDIA.WEIXIN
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
                0xFFFA9B56.toInt(),
                SHARE_MEDIA.MORE
            )
        )

        binding.recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = shareButtonAdapter

        shareButtonAdapter.setOnItemClickListener { adapter, view, position ->
            onShareItemClick(adapter, view, position)
        }

        binding.backButton.setOnClickListener { onBackClick(it) }

        // Runs loadThumbBitmap once the lifecycle is at least CREATED, inside the activity's
        // lifecycle scope.
        lifecycleScope.launchWhenCreated {

            loadThumbBitmap()
        }
    }

    /**
     * submit(...).get() blocks until the image is ready, which is why the load runs on the IO
     * dispatcher. On any exception the method shows a toast and loads the default picture at the
     * same 100x100 size. An exception from that second load is not caught here.
     */
    private suspend fun loadThumbBitmap() {
        thumbBitmap = withContext(Dispatchers.IO) {
            try {
                ImageLoader.with(this@ShareMomentActivity).asBitmap().loadMomentImage(moment)
                    .placeholder(R.drawable.default_picture)
                    .error(R.drawable.default_picture)
                    .submit(100, 100)
                    .get()
            } catch (e: Exception) {
                ToastUtils.showShort(getString(R.string.error_load_failed))
                ImageLoader.with(this@ShareMomentActivity).asBitmap()
                    .override(100, 100)
                    .load(R.drawable.default_picture)
                    .submit()
                    .get()
            }
        }
    }


    private fun onShareItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val mediaList = shareButtonAdapter.data
        // `position` indexes the adapter's current data, so inserting the save item at 0 shifts every
        // share button one place to the right.
        val item = mediaList[position]
        val platform = item.media
        // Clicks do nothing unless the image tab is selected.
        if (binding.tabLayout.selectedTabPosition == 0) {
            // The fragment supplies the rendered file through this callback.
            multiShareFragment.getFile {
                if (platform == null) {
                    // A non-null result from FileSaver means the save worked. The toast then shows
                    // the path of the file the fragment supplied, and otherwise shows the failure
                    // text.
                    val saved = FileSaver.save(this, it) != null
                    Toast.makeText(
                        this, if (saved) String.format(getString(R.string.saved_in), it.path) else getString(R.string.file_created_failed),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    LogUtils.d("file-->" + it.absoluteFile)
                    // The share is tracked before the file is handed to the fragment for the
                    // chosen platform.
                    AnalyticsTracker.trackShare(this, moment)
                    multiShareFragment.doAction(platform, it)
                }
            }
        }
    }

    private fun onBackClick(it: View) {
        finish()
    }

    /**
     * Builds a web card whose description is the share content, plus the note on a new line when
     * the note is not empty. For example, content "X" with note "Trip" gives "X\nTrip". The
     * thumbnail is the given bitmap, or the screenshot URL resource when the bitmap is null.
     */
    private fun shareWeb(url: String, bitmap: Bitmap?, platform: SHARE_MEDIA) {
        val sb = StringBuilder(shareContent)
        if (!moment.note.isNullOrEmpty()) {
            sb.append("\n")
            sb.append(moment.note)
        }
        val shareBoardConfig = ShareBoardConfig()
        shareBoardConfig.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER)
        shareBoardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR)
        shareBoardConfig.setCancelButtonVisibility(true)
        val web = UMWeb(url)
        web.title = shareTitle //标题
        web.description = sb.toString() //描述
        val defaultImage = UMImage(activity, activity.getString(R.string.url_screenshot))
        val shareImage = if (bitmap != null) UMImage(activity, bitmap) else defaultImage
        web.setThumb(shareImage) //缩略图
        ShareAction(activity)
            .setPlatform(platform)
            .withMedia(web)
            .setCallback(object : UMShareListener {
                override fun onStart(share_media: SHARE_MEDIA?) {

                }

                // A successful share closes the screen, and an error prints its stack trace and
                // closes it too. Cancelling leaves the screen open.
                override fun onResult(share_media: SHARE_MEDIA?) {
                    finish()
                }

                override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
                    throwable?.printStackTrace()
                    finish()
                }

                override fun onCancel(share_media: SHARE_MEDIA?) {

                }
            })
            .share()
    }

    /**
     * 跳转小程序
     */
    private fun launchMiniProgram() {
        // The request names the mini program and opens its share page with this moment's uuid as
        // the query value.
        val mIWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        val mProgram = WXLaunchMiniProgram.Req()
        mProgram.userName = "YOUR_MINI_PROGRAM_ID" // 填小程序原始id

        mProgram.path = "/pages/share/share?uuid=$momentUuid"
        mProgram.miniprogramType = 0// 可选打开 开发版，体验版和正式版
        mIWXApi.sendReq(mProgram)
        // On API 30 (Android 11) and later, the app with the package name com.tencent.mm is also
        // launched explicitly after the request is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AppUtils.launchApp("com.tencent.mm")
        }
    }



    /**
     * Two fixed pages back the two tabs.
     */
    class SharePagerAdapter(
        fa: FragmentActivity,
        val moment: Moment,
        val multiShareStyleFragment: MultiShareStyleFragment
    ) : FragmentStateAdapter(fa) {
        override fun getItemCount() = 2

        override fun createFragment(position: Int): Fragment {
            if (position == 1) {
                // Page 1 is a WebFragment. The tab listener switches back to page 0 whenever tab 1
                // is picked.
                return WebFragment.newInstance("")
            }
            // This returns the fragment instance the activity keeps. The activity calls `getFile`
            // and `doAction` on that same object, so a new instance here would leave those calls
            // on a fragment that is not shown.
            return multiShareStyleFragment
        }
    }
}
