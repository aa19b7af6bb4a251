/*
 * The application class: it publishes itself as a process-wide instance, opens the database and
 * applies localized label names at startup. Its companion holds process-wide state: a launch time
 * fixed once, a mutable activity list handed out as it is, and service references and a language
 * flag set through setters. It also starts the login screen or a WeChat sign-in.
 */
package com.briverex.itime

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.briverex.itime.db.DBBox
import com.briverex.itime.service.AlarmService
import com.briverex.itime.service.MomentService
import com.briverex.itime.service.NotificationService
import com.briverex.itime.ui.account.login.LoginActivity
import com.briverex.itime.util.LocaleUtil
import com.briverex.itime.util.PrivacyUtil
import com.briverex.itime.util.SystemLabelHelper
import com.example.countdown.wxapi.WeChatHelper
import org.joda.time.DateTime

open class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so anything reached through instance during the following steps already
        // works.
        instance = this
        // The store is opened before the privacy setup and the label renaming run.
        DBBox.open(this)
        PrivacyUtil.initialize(this)
        // Names are applied with a context wrapped by LocaleUtil, not the bare application
        // context.
        SystemLabelHelper.applyLocalizedNames(LocaleUtil.wrapContext(this))
    }

    /** WeChat sign-in (WXEntryActivity gets the answer). */
    fun sendRequest(activity: Activity) = WeChatHelper.login(activity, "ticker_login")

    companion object {
        // Only onCreate assigns this. Reading it earlier throws
        // UninitializedPropertyAccessException.
        lateinit var instance: MyApplication
            private set

        // activityStack returns this very list, so callers add and remove entries on it directly.
        private val activities = mutableListOf<Activity>()
        // Set once when the class is initialized and kept for the life of the process.
        private val launchTime = DateTime.now()

        private var momentService: MomentService? = null
        private var alarmService: AlarmService? = null
        private var notificationService: NotificationService? = null
        private var chinese = false

        fun setMomentService(service: MomentService) {
            momentService = service
        }

        fun setAlarmService(service: AlarmService) {
            alarmService = service
        }

        fun setNotificationService(service: NotificationService) {
            notificationService = service
        }

        fun setChinese(isChinese: Boolean) {
            chinese = isChinese
        }

        fun getLaunchTime(): DateTime = launchTime

        fun activityStack(): MutableList<Activity> = activities

        // Returns the companion itself.
        fun loginHelper() = this

        fun startLogin(activity: Activity) = activity.startActivity(Intent(activity, LoginActivity::class.java))
    }
}
