/*
 * Shows the premium membership screen, with an animated carousel, the user's avatar and status, a
 * grid of plans to buy, and tutorial videos. onCreate wires the click handlers, starts an endless
 * carousel coroutine, loads plans after 500 ms, and observes premiumModel.premium to draw the
 * status text and the upgrade button. ShareHelper.isBlocked() decides two things: whether plans
 * come from premiumApi or GoogleHelper, and whether a purchase runs GoogleHelper's flow or an
 * Alipay order through alipayApi and PayUtils. selectedPlan is shared between the purchase handler
 * and the payment-succeeded event, so that event only acts after a purchase attempt has set it.
 */
package com.briverex.itime.activity

import account.AccountManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import cache.CacheDataSourceFactory
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.signature.ObjectKey
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.hanks.htextview.base.DisplayUtils
import com.umeng.analytics.MobclickAgent
import com.briverex.itime.MyApplication
import com.briverex.itime.R
import com.briverex.itime.api.AlipayApi
import com.briverex.itime.api.result.PremiumPlan
import com.briverex.itime.api.result.enums.PremiumDurationType
import com.briverex.itime.api.service.PremiumApi
import com.briverex.itime.bean.model.PremiumModel
import com.briverex.itime.databinding.ActivityPremiumBinding
import com.briverex.itime.databinding.DialogTutorialBinding
import com.briverex.itime.ui.GridSpacingItemDecoration
import com.briverex.itime.ui.adapter.PremiumPlanAdapter
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.GoogleHelper
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.PayUtils
import com.briverex.itime.util.TimeUtils
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.networkRequestV3
import com.briverex.itime.util.ext.networkRequestV4
import com.briverex.itime.util.ext.setGone
import com.briverex.itime.util.startAnimatedVector
import com.briverex.itime.util.transformation.CircleTransformation
import event.BindEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject

class PremiumActivity : BaseActivity(), View.OnClickListener {

    private val tag = "PremiumActivity"
    /**
     * When loaded from premiumApi the list is sorted by fee in fen. It also sets the grid column
     * count and is the empty check in onPurchaseClicked.
     */
    private var plans: List<PremiumPlan> = ArrayList()
    /**
     * Assigned only in onPurchaseClicked from the adapter's selection and read later by the
     * payment-success event, so it holds the plan of the last purchase attempt.
     */
    private var selectedPlan: PremiumPlan? = null
    /**
     * Index of the carousel image to animate next. It wraps modulo carouselImages.size, so with
     * eight images, index 7 is followed by 0.
     */
    private var carouselIndex = 0
    private val carouselImages = ArrayList<ImageView>()

    private val planAdapter: PremiumPlanAdapter by lazy {
        PremiumPlanAdapter()
    }

    /**
     * Injected by Koin. Its premium LiveData drives the status rendering in onCreate, and
     * queryPremiumInfo refreshes it.
     */
    val premiumModel: PremiumModel by inject()
    val premiumApi: PremiumApi by inject()
    val alipayApi: AlipayApi by inject()

    private lateinit var binding: ActivityPremiumBinding

    companion object Launcher {

        // 锁屏视频
        private const val LOCK_SCREEN_VIDEO_URL = "https://static.vendor.example/course/lockscreen.mp4"

        // 悬浮窗视频
        private const val OVERLAP_WINDOW_VIDEO_URL = "https://static.vendor.example/course/overlap_window.mp4"

        // 订阅日历视频
        private const val CALENDAR_VIDEO_URL = "https://static.vendor.example/course/calendar.mp4"

        // 导入ics
        private const val ICS_VIDEO_URL = "https://static.vendor.example/course/ics.mp4"

        // 快捷添加视频
        private const val SHORTCUT_VIDEO_URL = "https://static.vendor.example/course/shortcut.mp4"

        // 锁屏视频
        val lockScreenVideoUrl
            get() = LOCK_SCREEN_VIDEO_URL

        // 悬浮窗视频
        val overlapWindowVideoUrl
            get() = OVERLAP_WINDOW_VIDEO_URL

        // 订阅日历视频
        val calendarVideoUrl
            get() = CALENDAR_VIDEO_URL

        // 导入ics
        val icsVideoUrl
            get() = ICS_VIDEO_URL

        // 快捷添加视频
        val shortcutVideoUrl
            get() = SHORTCUT_VIDEO_URL

        /**
         * Plays url in a looping ExoPlayer with no controls inside a dialog. If onConfirm is null
         * the positive button opens PremiumActivity; otherwise only onConfirm runs. Each call
         * builds a new player, which the dismiss listener stops and releases, so the player lives
         * exactly as long as its dialog.
         */
        fun showTutorial(context: Context, url: String, @StringRes positiveText: Int = R.string.upgrade_premium, onConfirm: (() -> Unit)? = null) {
            val binding = DialogTutorialBinding.inflate(LayoutInflater.from(context))
            // Both limits are given in bytes: 100 * 1024 * 1024 = 104857600 (100 MiB) and 5 * 1024
            // * 1024 = 5242880 (5 MiB). What each one bounds is up to CacheDataSourceFactory.
            val cache = CacheDataSourceFactory(context, 100L * 1024 * 1024, 5L * 1024 * 1024)
            val dataSourceFactory = com.google.android.exoplayer2.source.DefaultMediaSourceFactory(cache)
            val player = ExoPlayer.Builder(context)
                .setMediaSourceFactory(dataSourceFactory)
                .build()
            val mediaItem = MediaItem.Builder()
                .setUri(url)
                .build()
            // REPEAT_MODE_ALL restarts the single item when it ends, so the tutorial loops until
            // the dialog is dismissed.
            player.setRepeatMode(Player.REPEAT_MODE_ALL)
            binding.playerView.player = player
            binding.playerView.useController = false
            player.setMediaItem(mediaItem)
            player.setPlayWhenReady(true)
            // setPlayWhenReady(true) is called before prepare(), so playback starts as soon as
            // enough of the item is buffered.
            player.prepare()
            AlertDialog.Builder(context)
                .setView(binding.root)
                .setPositiveButton(positiveText) { dialog, which ->
                    if (onConfirm == null) {
                        context.startActivity(Intent(context, PremiumActivity::class.java))
                    } else {
                        onConfirm()
                    }
                }
                .setNeutralButton(R.string.cancel, null)
                .setOnDismissListener {
                    player.stop()
                    // release() frees the player's decoders and buffers, and the player cannot be
                    // used after it.
                    player.release()
                }
                .show()
        }
    }

    /**
     * Handles clicks from the avatar, the info text and the four tutorial tiles registered in
     * onCreate. The avatar and info text start login only when logged out; when logged in, a tap
     * does nothing. The tiles pass no onConfirm, so confirming the dialog starts another
     * PremiumActivity.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.img_avatar, R.id.tv_info -> {
                if (!AccountManager.accountState.isLoggedIn) {
                    MyApplication.loginHelper().startLogin(this)
                }
            }

            R.id.layout_calendar -> showTutorial(this, CALENDAR_VIDEO_URL)
            R.id.layout_ics -> showTutorial(this, ICS_VIDEO_URL)
            R.id.layout_overlap_window -> showTutorial(this, OVERLAP_WINDOW_VIDEO_URL)
            R.id.layout_lock_screen -> showTutorial(this, LOCK_SCREEN_VIDEO_URL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_premium)

        MyApplication.activityStack().add(this)
        lifecycleScope.launch(Dispatchers.Main) {
            // Only references ShareHelper, which initializes it on the main thread
            ShareHelper
        }
        // The contact button's visibility and listener depend on either reminder check being due.
        // Otherwise btnContact gets no listener at all.
        val showVivoReminder = ShareHelper.isVivoReminderDue(this) || ShareHelper.isReminderDue(this)
        binding.setShowContact(showVivoReminder)
        if (showVivoReminder) binding.btnContact.setOnClickListener(this::showContactDialog)
        binding.tvAgreement.setOnClickListener(this::openMembershipAgreement)
        binding.btnUpgrade.setOnClickListener(this::onPurchaseClicked)
        binding.imgClose.setOnClickListener(this::onCloseClicked)
        loadAvatar()

        // Spacing is computed for three columns with 16 dp gaps. The real span count is set later
        // in loadPremiumPlans from the number of plans.
        binding.rvPlans.addItemDecoration(GridSpacingItemDecoration(3, dpToPx(16), false))
        binding.rvPlans.adapter = planAdapter
        planAdapter.setOnItemClickListener(this::onPlanItemClicked)

        // The eight carousel views in display order; the loop below animates them by index.
        carouselImages.add(binding.imgCarousel1)
        carouselImages.add(binding.imgCarousel2)
        carouselImages.add(binding.imgCarousel3)
        carouselImages.add(binding.imgCarousel4)
        carouselImages.add(binding.imgCarousel5)
        carouselImages.add(binding.imgCarousel6)
        carouselImages.add(binding.imgCarousel7)
        carouselImages.add(binding.imgCarousel8)

        binding.imgAvatar.setOnClickListener(this)
        binding.tvInfo.setOnClickListener(this)
        binding.layoutCalendar.setOnClickListener(this)
        binding.layoutOverlapWindow.setOnClickListener(this)
        binding.layoutLockScreen.setOnClickListener(this)
        binding.layoutIcs.setOnClickListener(this)

        // Animates the current image, waits 3.5 s, then advances the index, so one full round of
        // eight images takes 28 s. The loop runs until lifecycleScope is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch {
            while (true) {
                carouselImages[carouselIndex].startAnimatedVector()
                delay(3500L)
                carouselIndex++
                carouselIndex %= carouselImages.size
            }
        }

        // The first plan query waits 500 ms.
        loadPremiumPlans(500)

        // Starts from grey card colours, then switches to gold text on dark blue for a logged-in
        // user who has a premium record. An unexpired PERMANENT plan hides the upgrade button. Any
        // other unexpired plan shows its expiry date with a renew label, and an expired record
        // shows its expiry date with renew too. A logged-in user with null premium sees the
        // free-version text, and with no user the text reads not logged in.
        premiumModel.premium.observe(this) { premium ->
            val user = AccountManager.accountState.currentUser()
            binding.tvInfo.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this, R.color.bg_card_grey))
            binding.tvInfo.setTextColor(ContextCompat.getColor(this, R.color.black_space_shuttle))
            if (user == null) {
                binding.tvInfo.text = getString(R.string.not_logged_in)
                binding.btnUpgrade.text = getString(R.string.upgrade)
            } else if (premium != null) {
                val color = ContextCompat.getColor(this, R.color.premium_gold)
                binding.tvInfo.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.premium_dark_blue))
                binding.tvInfo.setTextColor(color)
                if (premium.expireAt.isAfterNow()) {
                    if (premium.premiumPlan?.durationType == PremiumDurationType.PERMANENT) {
                        binding.tvInfo.text = getString(R.string.activated)
                        binding.btnUpgrade.setGone()
                    } else {
                        binding.tvInfo.text = String.format(
                            getString(R.string.have_purchased),
                            TimeUtils.formatDate(
                                premium.expireAt
                            )
                        )
                        binding.btnUpgrade.text = getString(R.string.renew)
                    }
                } else {
                    binding.tvInfo.text = String.format(
                        getString(R.string.expired),
                        TimeUtils.formatDate(premium.expireAt)
                    )
                    binding.btnUpgrade.text = getString(R.string.renew)
                }
            } else {
                binding.tvInfo.text = getString(R.string.free_version)
                binding.btnUpgrade.text = getString(R.string.upgrade)
            }
        }
    }

    /**
     * Receives BindEvent from EventBus. A bind event reloads the avatar. A payment-succeeded
     * event, posted by the PayUtils success callback in onPurchaseClicked, reads selectedPlan and
     * fills a JSONObject with its type, name, id, channel and fee.
     */
    @Subscribe
    override fun onEvent(event: BindEvent) {
        when (event.eventType()) {
            BindEvent.BindEventType.bind() -> {
                loadAvatar()
            }

            BindEvent.BindEventType.paymentSucceeded() -> {
                // 触发支付成功
                selectedPlan?.also { plan ->
                    val contentType = plan.durationType.toString()
                    val contentId = plan.id.toString()
                    val value = plan.getFee()
                    val params = JSONObject()
                    try {
                        params.putOpt("content_type", contentType)
                        params.putOpt("content_name", plan.content)
                        params.putOpt("content_id", contentId)
                        params.putOpt("payment_channel", "ALIPAY") // 支付宝
                        params.putOpt("is_success", true)
                        params.putOpt("value", value)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // onResume and onPause must pass the same page name so MobclickAgent can pair the start
        // and end of the page.
        MobclickAgent.onPageEnd("ACTIVITY_PREMIUM")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("ACTIVITY_PREMIUM")
    }

    /**
     * Waits delay ms first. repeatOnLifecycle(CREATED) then runs the block while the activity is
     * at least CREATED and cancels it on destroy. The block shows loading, refreshes premium info
     * and fetches plans. The result goes to the adapter with plans[0] selected, and the grid gets
     * plans.size columns, or 1 when there are zero or one plans; for example, three plans give
     * three columns.
     */
    private fun loadPremiumPlans(delay: Long = 0) {
        lifecycleScope.launch {
            if (delay > 0) delay(delay)
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                showLoading()
                premiumModel.queryPremiumInfo()
                if (!ShareHelper.isBlocked()) {
                    // Sorting ascending by fee in fen makes plans[0] below the cheapest server
                    // plan.
                    networkRequestV3(request = {
                        premiumApi.getPremiumPlans()
                    }, onSuccess = {
                        plans = it.data.sortedBy(PremiumPlan::getFeeInFen)
                    }, onFinish = {
                        dismissLoading()
                    })
                } else {
                    val googleHelper = GoogleHelper.getInstance(this@PremiumActivity)
                    // A null result from GoogleHelper becomes an empty list, which leaves the
                    // adapter empty and selects no plan.
                    plans = googleHelper.queryPremiumPlan() ?: emptyList()
                }

                // Uses plans as they stand when the request call above returns.
                planAdapter.setList(plans)
                if (plans.isNotEmpty()) planAdapter.selectPlan(plans[0])

                binding.rvPlans.layoutManager =
                    GridLayoutManager(
                        this@PremiumActivity,
                        if (plans.size > 1) plans.size else 1
                    )
                dismissLoading()

            }
        }


    }

    /**
     * Offers two contact options. Index 0 opens a chat link with ACTION_VIEW; any other index
     * builds a mailto ACTION_SENDTO with one recipient and an empty subject and body.
     */
    private fun showContactDialog(v: View) {
        AlertDialog.Builder(this)
            .setTitle("联系客服")
            .setItems(arrayOf("企业微信", "邮箱")) { dialog, which ->
                if (which == 0) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://work.weixin.qq.com/kfid/KF_ID_PLACEHOLDER")
                        )
                    )
                } else {
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse("mailto:")
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@vendor.example"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "")
                    intent.putExtra(Intent.EXTRA_TEXT, "")
                    // The resolveActivity check keeps startActivity from throwing
                    // ActivityNotFoundException when no app handles mailto.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                }
            }
            .show()
    }

    private fun openMembershipAgreement(v: View) {
        WebActivity.start(this, "会员服务协议", "https://vendor.example/help/vip")
    }

    /**
     * An empty plan list triggers a reload, but the method carries on. When blocked, the adapter
     * position of the selected plan indexes googleHelper.productDetailsList, and the method
     * returns silently if nothing is at that position. Otherwise, a logged-out user gets a toast
     * and the login screen. With a selected plan, the method stores it, shows loading, tracks the
     * click, and requests an order from alipayApi.unifiedOrder, whose data goes to PayUtils.pay.
     */
    private fun onPurchaseClicked(v: View) {
        if (plans.isEmpty()) {
            loadPremiumPlans()
        }
        if (ShareHelper.isBlocked()) {
            // gp版的购买
            val googleHelper = GoogleHelper.getInstance(this)
            googleHelper.launchPurchaseFlow(
                this, googleHelper.productDetailsList.getOrNull(planAdapter.getItemPosition(planAdapter.selectedPlan())) ?: return
            )
            return
        }
        val state = AccountManager.accountState

        if (!state.isLoggedIn) {
            ToastUtils.showShort(getString(R.string.login_in_first))
            MyApplication.loginHelper().startLogin(this)
            return
        }
        // With no selection the method returns before the assignment, so selectedPlan keeps its
        // previous value and no loading is shown.
        selectedPlan = planAdapter.selectedPlan() ?: return
        this@PremiumActivity.showLoading()

        // 触发支付按钮点击
        AnalyticsTracker.trackPayClick(
            activity,
            selectedPlan!!,
            AccountManager.accountState.currentUser()
        )

        lifecycleScope.launch {
            networkRequestV4(
                request = { alipayApi.unifiedOrder(selectedPlan!!.id) },
                onSuccess = {
                    this@PremiumActivity.dismissLoading()
                    // 创建支付订单事件
                    AnalyticsTracker.trackOrderCreated(
                        activity,
                        selectedPlan!!,
                        AccountManager.accountState.currentUser()
                    )
                    PayUtils.pay(activity, it.data, object : PayUtils.PayCallback {
                        // Posting paymentSucceeded reaches onEvent in this and any other
                        // subscriber. Re-querying premium info lets the observer in onCreate
                        // redraw the status.
                        override fun onSuccess(result: PayUtils.PayResult) {
                            ToastUtils.showShort("支付成功")
                            EventBus.getDefault().post(BindEvent(BindEvent.BindEventType.paymentSucceeded()))
                            lifecycleScope.launch(Dispatchers.Main) {
                                premiumModel.queryPremiumInfo()
                            }
                        }

                        override fun onFailure(result: PayUtils.PayResult) {
                            ToastUtils.showShort(if (result.memo.isNullOrEmpty()) "支付失败" else result.memo)
                        }

                        override fun onCancel() {
                            ToastUtils.showShort("支付处理中")
                        }
                    })
                }, onFailed = {
                    this@PremiumActivity.dismissLoading()
                    ToastUtils.showShort(it.message)
                })
        }
    }

    private fun onCloseClicked(v: View) {
        finish()
    }

    /**
     * The bounds check ignores positions past the adapter's data, such as a position equal to
     * data.size.
     */
    private fun onPlanItemClicked(ignore1: BaseQuickAdapter<*, *>, ignore2: View, i: Int) {
        if (i < planAdapter.data.size) {
            val premiumPlan = planAdapter.data[i] as PremiumPlan
            planAdapter.selectPlan(premiumPlan)
        }
    }

    /**
     * For a logged-in user, the avatar URL loads with a circle transform whose argument is 2 dp
     * converted to px. The avatar string also serves as the Glide signature, with a fixed key when
     * it is null, so a new avatar URL gives a new cache key.
     */
    private fun loadAvatar() {
        val accountState = AccountManager.accountState
        if (accountState.isLoggedIn) {
            ImageLoader.with(this)
                .load(accountState.currentUser()!!.avatar)
                .signature(ObjectKey(accountState.currentUser()!!.avatar ?: "premium_avatar"))
                .placeholder(R.drawable.avatar_white)
                .error(R.drawable.avatar_white)
                .transform(CircleTransformation(DisplayUtils.dp2px(2f).toInt()))
                .into(binding.imgAvatar)
        } else {
            ImageLoader.with(this)
                .load(R.drawable.avatar_white)
                .into(binding.imgAvatar)
        }
    }
}
