/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone and WeChat bindings, last
 * sync time, trash can, logout and account deletion. Bound state comes from a bind-type list that
 * loadBindTypes either fetches from momentApi or reads back from a JSON copy in preferences, and
 * updateBindStatus renders it. The visibility of the two unbind labels then acts as the "is bound"
 * flag that the click handlers read. Destructive actions go through chained AlertDialogs and end
 * in logout, which may first wipe local data and then clears account state and finishes. Network
 * calls run in lifecycleScope through networkRequest.
 */
package com.briverex.itime.ui.account

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.example.countdown.wxapi.WeChatHelper
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.umeng.analytics.MobclickAgent
import com.briverex.itime.Preference
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.api.result.BindType
import com.briverex.itime.api.result.User
import com.briverex.itime.api.service.MomentApi
import com.briverex.itime.api.service.SmsApi
import com.briverex.itime.api.service.UserApi
import com.briverex.itime.api.service.WeChatApi
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.model.PremiumModel
import com.briverex.itime.bean.model.UserModel
import com.briverex.itime.databinding.ActivityProfileBinding
import com.briverex.itime.databinding.DialogEditNickBinding
import com.briverex.itime.db.repository.CalendarEventRepository
import com.briverex.itime.db.repository.PomodoroSceneRepository
import com.briverex.itime.service.worker.sync.SyncWorker
import com.briverex.itime.service.worker.sync.toWebMoment
import com.briverex.itime.ui.account.bind.BindPhoneActivity
import com.briverex.itime.ui.account.update.UpdatePasswordActivity
import com.briverex.itime.ui.dialog.LoadingDialog
import com.briverex.itime.ui.dialog.LoadingDialogManager
import com.briverex.itime.ui.dialog.TipDialog
import com.briverex.itime.ui.overlap.CountdownOverlap
import com.briverex.itime.ui.overlap.PomodoroOverlap
import com.briverex.itime.util.CalendarHelper
import com.briverex.itime.util.FileSaver
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.NotificationUtils
import com.briverex.itime.util.PictureCropEngine
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.StoragePermissionHelper
import com.briverex.itime.util.UserDataHelper
import com.briverex.itime.util.WorkUtils
import com.briverex.itime.util.ext.networkRequest
import com.briverex.itime.util.ext.setGone
import com.briverex.itime.util.ext.show
import com.briverex.itime.util.formatTime
import com.briverex.itime.util.startAnimatedVector
import app.moment.AlarmRepository
import app.moment.LabelRepository
import app.moment.MomentRepository
import app.moment.MomentService
import account.AccountManager
import event.BindEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import java.io.File

/**
 * The activity is its own user observer, preference listener and click listener; the observer and
 * the preference listener are attached in onCreate and detached in onDestroy, so those two steps
 * must stay paired.
 */
class ProfileActivity : BaseActivity(), Observer<User?>,
    SharedPreferences.OnSharedPreferenceChangeListener,
    View.OnClickListener {

    /**
     * Kept as fields so that restore, delete and deleteMoments can close the open trash list, and
     * so that TipDialog can be handed the restore dialog.
     */
    private var trashDialog: AlertDialog? = null
    private var restoreDialog: AlertDialog? = null

    val userApi by inject<UserApi>()
    val weChatApi by inject<WeChatApi>()
    val smsApi by inject<SmsApi>()
    /**
     * Last sync time in epoch millis, stored under a preference key; the default given here is
     * fifteen days before this activity object was created.
     */
    private var mLastSyncAt by Preference("Wangie0g", DateTime.now().minusDays(15).millis)
    val userModel by inject<UserModel>()
    val momentApi by inject<MomentApi>()
    val premiumModel by inject<PremiumModel>()

    /**
     * JSON copy of the last fetched bind list, written by loadBindTypes; logout removes the same
     * key, so the next load goes to the network.
     */
    var mUserBindInfo: String by Preference("phie3eo1Thae", "")

    lateinit var mBinding: ActivityProfileBinding

    /**
     * Built lazily on first show, so the field is prefilled with the nickname current at that
     * moment; later openings reuse the same dialog and keep whatever text was left in the field.
     */
    val editNickDialog: AlertDialog by lazy {
        val binding = DialogEditNickBinding.inflate(LayoutInflater.from(activity))
        val etNick = binding.editNick
        etNick.setText(currentUser?.nick)
        // Puts the cursor after the last character of the prefilled nickname.
        etNick.setSelection(etNick.text.toString().length)
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.nick))
            .setView(binding.root).apply {
                setPositiveButton(android.R.string.ok) { _, _ ->
                    val nick = etNick.text.toString()
                    // An empty nickname is rejected locally with a toast; only a non-empty one is
                    // sent, and the label is changed only after the server accepts it.
                    when {
                        nick.isEmpty() -> {
                            ToastUtils.showShort(activity.getString(R.string.error_nick_null))
                        }
                        else -> {
                            lifecycleScope.launch {
                                networkRequest(
                                    onRequest = {
                                        userModel.editNick(userApi, nick)
                                    },
                                    onSuccess = {
                                        mBinding.tvNick.text = nick
                                        editNickDialog.dismiss()
                                    }
                                )
                            }
                        }
                    }
                }
                setNegativeButton(R.string.cancel) { _, _ -> editNickDialog.dismiss() }
            }
            .create()
    }

    /**
     * Yes calls logout() with the default false and keeps local data; No calls logout(true) and
     * wipes it; the neutral button only closes the dialog.
     */
    private val saveDataDialog: AlertDialog by lazy {
        AlertDialog.Builder(activity).setTitle(activity.getString(R.string.is_save_data))
            .apply {
                setPositiveButton(R.string.yes) { _, _ ->
                    logout()
                }
                setNeutralButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                setNegativeButton(R.string.no) { _, _ ->
                    logout(true)
                }
            }
            .create()
    }

    private val loadingDialog by lazy { LoadingDialog() }

    /**
     * Order matters: the optional local wipe, the preference edits, the server logout, then
     * clearing AccountManager, user and premium state, and finally finish; all of it runs in one
     * coroutine behind the loading dialog.
     */
    fun logout(needRemoveData: Boolean = false) {
        lifecycleScope.launch {
            showLoading()
            // The wipe runs before any network call, so local data is removed even when the server
            // logout fails.
            if (needRemoveData) {
                CalendarHelper.removeAllEvents(activity)
                CalendarEventRepository.removeAll()

                NotificationUtils.cancelAll(activity)

                // 删除所有提醒事件
                AlarmRepository.deleteAll()

                // 删除所有标签
                LabelRepository.deleteAll()

                // 删除所有事件
                MomentService.clearAll()

                // 删除倒计时的所有悬浮窗
                CountdownOverlap.getInstance().clearAll()

                // 删除番茄钟悬浮窗
                PomodoroOverlap.getInstance().hide()

                // 移除所有番茄钟场景
                PomodoroSceneRepository.clear()

                // The save directory is removed only when it exists, so a missing folder is not an
                // error here.
                val destDir = File(FileSaver.getSaveDir())
                if (destDir.exists()) {
                    FileSaver.deleteDir(destDir)
                }
                ShareHelper.clear(activity)
            }
            // The user is read before AccountManager and userModel are cleared below; its id is
            // stored under a key, and the cached bind info is removed so a later loadBindTypes
            // fetches fresh data.
            val user = currentUser
            user?.let {
                preferences.edit()
                    .putLong("QXx8JqIHa", it.id)
                    .remove("phie3eo1Thae")
                    .apply()
            }
            // Both result callbacks are empty, so a failed server logout does not stop the local
            // logout that follows.
            networkRequest(
                onRequest = {
                    userModel.logout(userApi)
                },
                onSuccess = {

                },
                onError = {

                }
            )
            AccountManager.logout()
            userModel.updateUser(null)
            premiumModel.updatePremium(null)
            MobclickAgent.onProfileSignOff()
            dismissLoading()
            finish()
        }
    }

    /**
     * Second confirmation of account deletion; only its OK button calls deleteAccount.
     */
    private fun showDeleteAccountWarning() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.warning))
            .setMessage(getString(R.string.remove_account_warning_2))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                deleteAccount()
            }
            .show()
    }

    /**
     * Local user data is removed before the server request. On success logout(true) also wipes
     * local moments and files; on error only the loading dialog is closed and the message shown,
     * and the removed user data is not restored.
     */
    private fun deleteAccount() {
        showLoading()
        currentUser?.let {
            UserDataHelper.removeUserData(this, it)
        }
        // The request runs on the IO dispatcher, so the error callback switches to Main before
        // touching dialogs or toasts.
        lifecycleScope.launch(Dispatchers.IO) {
            networkRequest(
                onRequest = {
                    userModel.deleteAccount(userApi)
                },
                onSuccess = {
                    logout(true)
                },
                onError = {
                    launch(Dispatchers.Main) { dismissLoading(); ToastUtils.showShort(it.message) }
                }
            )
        }
    }

    /**
     * A null user is ignored, so the avatar and nickname from the last non-null user stay on
     * screen.
     */
    override fun onChanged(user: User?) {
        user?.let {
            ImageLoader.with(activity)
                .load(user.avatar)
                .error(R.drawable.avatar_white)
                .placeholder(R.drawable.avatar_white)
                .circleCrop()
                .into(mBinding.imgAvatar)
            mBinding.tvNick.text = user.nick
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_avatar,
            R.id.img_camera -> {
                // When the reminder check in ShareHelper reports due, the picker does not open;
                // onStart hides the camera icon in the same case.
                if (ShareHelper.isVivoReminderDue(this)) return
                StoragePermissionHelper.requestStoragePermission({
                    // The crop engine writes into the avatar file at the 200 by 200 size passed
                    // here, and the path of the returned media is what gets uploaded.
                    val file = FileSaver.getAvatarFile(this)
                    PictureSelector
                        .create(this)
                        .openSystemGallery(SelectMimeType.ofImage())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .setCropEngine(PictureCropEngine(file, 200, 200))
                        .forSystemResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                // A null or empty result returns without uploading anything.
                                val path = result?.firstOrNull()?.availablePath ?: return
                                lifecycleScope.launch {
                                    networkRequest(
                                        onRequest = {
                                            userModel.uploadAvatar(userApi, File(path))
                                        },
                                        onSuccess = {}
                                    )
                                }
                            }

                            override fun onCancel() {}
                        })
                }, {})
            }

            R.id.img_edit_nick,
            R.id.tv_nick -> editNickDialog.show()

            // First of two confirmations; OK opens showDeleteAccountWarning, which leads to
            // deleteAccount.
            R.id.ll_delete_account -> {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.remove_account_warning_1))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        showDeleteAccountWarning()
                    }
                    .show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_profile)
        // Top and bottom padding follow the system bars and the sides are fixed at 16 raw pixels;
        // the insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(mBinding.refreshLayout) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 设置左右边距
            view.setPadding(16, systemBars.top, 16, systemBars.bottom)
            insets
        }
        // Lets showLastSyncTime rerun whenever the sync time is written; unregistered in
        // onDestroy.
        preferences.registerOnSharedPreferenceChangeListener(this)
        showLastSyncTime()
        mBinding.llSync.setOnClickListener {
            // The toast is shown on every tap, whatever the work queue does with the request.
            WorkUtils.enqueueUnique(this, SyncWorker::class.java)
            Toast.makeText(this, getString(R.string.syncing), Toast.LENGTH_SHORT).show()
        }
        mBinding.llTrash.setOnClickListener {
            showTrashDialog()
        }
        mBinding.llLogout.setOnClickListener {
            saveDataDialog.show()
        }
        mBinding.imgBack.setOnClickListener { finish() }

        // Refreshing forces a bind-list fetch and a profile fetch, and the result goes to
        // ProfileResultHandler.
        mBinding.refreshLayout.setOnRefreshListener {
            loadBindTypes(hideLoading = false)
            lifecycleScope.launch {
                networkRequest(
                    onRequest = {
                        userApi.profile()
                    },
                    onSuccess = ProfileResultHandler(this@ProfileActivity)
                )
            }
            // Runs right after both coroutines are launched, so the spinner disappears without
            // waiting for either request.
            mBinding.refreshLayout.isRefreshing = false
        }
        mBinding.imgAvatar.setOnClickListener(this)
        mBinding.imgCamera.setOnClickListener(this)
        mBinding.llDeleteAccount.setOnClickListener(this)
        mBinding.imgEditNick.setOnClickListener(this)
        // Observed with this activity as lifecycle owner and also removed explicitly in onDestroy.
        userModel.user.observe(this, this@ProfileActivity)

        mBinding.tvNick.setOnClickListener(this)
        mBinding.imgRecycleBin.startAnimatedVector()
        // With hideLoading false the cache is bypassed, so opening the screen always fetches the
        // bind list, after a 500 ms delay inside onRequest.
        loadBindTypes(false, 500L)
        mBinding.llBindWechat.setOnClickListener {
            // A GONE unbind label means WeChat is not bound, so tapping the row starts binding;
            // when bound, only the unbind label reacts.
            if ((mBinding.tvUnbindWechat.visibility == View.GONE))
                bindWeChat()
        }
        mBinding.tvUnbindWechat.setOnClickListener {
            confirmUnbindWeChat()
        }
        mBinding.llBindPhone.setOnClickListener {
            if (mBinding.tvUnbindPhone.visibility == View.GONE) {
                ActivityUtils.startActivity(BindPhoneActivity::class.java)
            } else {
                confirmUnbindPhone()
            }
        }
        mBinding.llUpdatePassword.setOnClickListener {
            // Changing the password requires a bound phone, judged by the same visibility flag;
            // this screen finishes once the update screen is started.
            if (mBinding.tvUnbindPhone.visibility == View.GONE) {
                ToastUtils.showShort(getString(R.string.bind_phone_first))
                return@setOnClickListener
            }
            ActivityUtils.startActivity(UpdatePasswordActivity::class.java)
            finish()
        }
    }

    override fun onDestroy() {
        userModel.user.removeObserver(this)
        preferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    /**
     * Refetches the bind list after phone or WeChat binding events; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BindEvent) {
        val type = event.type
        if (type == BindEvent.TYPE_BIND_PHONE || type == BindEvent.TYPE_BIND_WECHAT) {
            loadBindTypes(hideLoading = false)
        }
    }

    /**
     * Only the sync-time key is acted on; any other changed key does nothing here.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "Wangie0g" -> showLastSyncTime()
        }
    }

    /**
     * Fetches when there is no cached JSON, when the key is absent or when hideLoading is false;
     * for example loadBindTypes() with a cached list and hideLoading true renders from the cache
     * without a request.
     */
    fun loadBindTypes(
        hideLoading: Boolean = true,
        loadDelay: Long = 0L
    ) {
        if (mUserBindInfo.isEmpty()
            || !preferences.contains("phie3eo1Thae")
            || !hideLoading) {
            lifecycleScope.launch {
                networkRequest(
                    onRequest = {
                        delay(loadDelay)
                        momentApi.getBindTypesList()
                    },
                    onSuccess = {
                        it.data?.let { list ->
                            updateBindStatus(list)
                            // The cache is written only when the response carries data, so a null
                            // body leaves the old copy in place.
                            mUserBindInfo = GsonUtils.toJson(list)
                        }
                    }
                )
            }
        } else {
            // A TypeToken keeps the List<BindType> element type, which a plain class literal would
            // lose to erasure.
            val type = object : TypeToken<List<BindType>>() {}.type
            updateBindStatus(GsonUtils.fromJson<List<BindType>>(mUserBindInfo, type))
        }
    }

    /**
     * Everything is reset to the unbound state first, so a binding missing from the list shows as
     * unbound; a null list leaves all defaults, and for duplicate types the last entry wins.
     */
    fun updateBindStatus(list: List<BindType>?) {
        mBinding.tvPhone.text = getString(R.string.bind_phone)
        mBinding.tvWechat.text = getString(R.string.bind_wechat)
        mBinding.tvUnbindPhone.setGone()
        mBinding.tvUnbindWechat.setGone()
        list?.forEach {
            when (it.type) {
                "PHONE" -> {
                    mBinding.tvPhone.text = it.value
                    mBinding.tvUnbindPhone.show()
                }

                "WECHAT" -> {
                    mBinding.tvWechat.text = it.value
                    mBinding.tvUnbindWechat.show()
                }

                else -> {}
            }
        }
    }

    fun showTrashDialog() {
        MobclickAgent.onEvent(this, "USER_TRASH_CAN")
        // namesArray is mapped from this list in the same order, so the `which` index from the
        // dialog picks the matching moment in dataSet.
        val dataSet = MomentRepository.findDeleted()
        if (dataSet.isEmpty()) {
            // Cancels any toast still showing so the empty-trash message appears at once.
            ToastUtils.cancel()
            ToastUtils.showShort(R.string.trash_is_empty)
            return
        } else {
            ToastUtils.showShort(getString(R.string.trash_tip))
        }
        val namesArray = dataSet.map { it.name }.toTypedArray()
        trashDialog = AlertDialog.Builder(this)
            .setTitle(R.string.trash)
            .setItems(namesArray) { _, which ->
                restoreDialog = AlertDialog.Builder(this)
                    .setMessage(R.string.operate)
                    .setPositiveButton(R.string.restore) { dialog, _ ->
                        if (!AccountManager.getInstance().isPremium() && MomentRepository.countActive() >= 5L) {
                            TipDialog(this).setDismissDialog(restoreDialog).show()
                        } else {
                            // 恢复
                            dataSet[which].let {
                                // Clearing deleteAt takes the moment out of the deleted set;
                                // needUpdate is set and expiryAction reset to 0 before the save.
                                it.deleteAt = null
                                it.needUpdate = true
                                it.expiryAction = 0
                                MomentRepository.save(it)
                            }
                            // The list is closed and rebuilt from the repository; when the last
                            // item was restored the rebuild shows the empty-trash toast instead of
                            // a dialog.
                            trashDialog!!.dismiss()
                            showTrashDialog()
                            dialog.dismiss()
                        }
                    }
                    .setNeutralButton(R.string.delete) { _, _ ->
                        // 删除
                        val moment = dataSet[which]
                        // MomentDeletedAction is passed as the success callback and runs only
                        // after the server accepts the delete.
                        deleteMoments(listOf(moment), MomentDeletedAction(moment, this), {})
                    }
                    .show()
            }
            .setOnDismissListener {
                // Replays the recycle-bin animation each time the trash list closes, including
                // when deleteMoments closes it.
                mBinding.imgRecycleBin.startAnimatedVector()
            }
            .setPositiveButton(android.R.string.cancel, null)
            .setNegativeButton(activity.getString(R.string.clear)) { _, _ ->
                // 清空回收站
                AlertDialog.Builder(this)
                    .setMessage(activity.getString(R.string.clear_trash_confirm))
                    .setPositiveButton(android.R.string.ok) { dialog, _ ->
                        deleteMoments(dataSet, {
                            // Local rows are deleted only after the server request succeeds; on
                            // failure the trash keeps them.
                            MomentRepository.delete(dataSet)
                            dialog.dismiss()
                        }, {})
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
            .show()

    }

    private fun confirmUnbindWeChat() {
        // The dialog is built on whatever activity is on top, while the request still runs in this
        // activity's scope.
        val activity = ActivityUtils.getTopActivity() as AppCompatActivity
        AlertDialog.Builder(activity)
            .setMessage(R.string.confirm_unbundling_wechat)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                showLoading()
                // 解绑
                lifecycleScope.launch {
                    networkRequest(
                        onRequest = {
                            weChatApi.unbindWeChat()
                        },
                        onSuccess = {
                            ToastUtils.showShort(getString(R.string.unbundling_wechat_success))
                            loadBindTypes(hideLoading = false)
                        }
                    )
                    // Runs after networkRequest returns, so the loading dialog closes on success
                    // and on failure.
                    dismissLoading()
                }
            }
            .create()
            .show()
    }

    /**
     * Unlike WeChat unbinding, no loading dialog is shown while this request runs.
     */
    private fun confirmUnbindPhone() {
        val activity = ActivityUtils.getTopActivity() as AppCompatActivity
        AlertDialog.Builder(activity)
            .setTitle(R.string.confirm_unbundling_phone)
            .setMessage(R.string.confirm_unbundling_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                lifecycleScope.launch {
                    networkRequest(
                        onRequest = {
                            smsApi.unbindPhone()
                        },
                        onSuccess = {
                            ToastUtils.showShort(getString(R.string.unbundling_phone_success))
                            loadBindTypes(hideLoading = false)
                        }
                    )
                }
            }
            .create()
            .show()
    }

    /**
     * Formats the stored millis into the last-sync string; it runs at creation and again on every
     * change to that preference.
     */
    private fun showLastSyncTime() {
        this.mBinding.tvLastSyncAt.text = String.format(
            getString(R.string.last_sync_at),
            DateTime(mLastSyncAt).formatTime()
        )
    }

    /**
     * Binding runs through WeChatHelper.login only when WeChat is installed; otherwise a toast is
     * shown and nothing is sent.
     */
    private fun bindWeChat() {
        if (WeChatHelper.isWeChatInstalled(this)) {
            WeChatHelper.login(this)
        } else {
            ToastUtils.showShort(R.string.wechat_doesnt_installed)
        }
    }

    override fun onStart() {
        super.onStart()
        // Checked on every start, so the camera icon follows the reminder state each time the
        // screen returns to the foreground.
        val vivoReminderFlag = ShareHelper.isVivoReminderDue(this)
        mBinding.imgCamera.run {
            if (vivoReminderFlag) {
                setGone()
            } else {
                show()
            }
        }
    }

    /**
     * Moments are converted before the coroutine starts, so later changes to the list items are
     * not sent. The trash dialog closes before the request (so a reopened one stays), the loading
     * dialog after it, on success and error alike.
     */
    private fun deleteMoments(
        moments: List<Moment>,
        onSuccess: () -> Unit,
        onError: () -> Unit
    ) {
        // toWebMoment is applied to every moment before launch, so the list passed in can be
        // changed afterwards without affecting the request.
        val webMoments = moments.map { it.toWebMoment() }
        lifecycleScope.launch {
            LoadingDialogManager.showLoading()
            trashDialog?.dismiss()
            networkRequest(
                onRequest = {
                    momentApi.delete(webMoments)
                },
                onSuccess = {
                    onSuccess()
                },
                onError = {
                    onError()
                }
            )
            // Called after the request returns, whichever callback ran.
            LoadingDialogManager.dismissLoading()
        }
    }
}
