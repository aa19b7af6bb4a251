/*
 * Runs the app's one-time startup sequence and builds the Koin module that serves the network APIs
 * and shared models. initialize configures WorkManager and night mode, registers shared services
 * on MyApplication's companion, and runs one-time preference-guarded data migrations. It then
 * queues boot tasks on a TaskDispatcher and starts them, and only after that starts Koin with
 * koinModule. koinModule is a lazy value, so the server URL and the three Retrofit instances are
 * fixed when Koin first evaluates it. Finally, the alarm broadcast receiver is registered at
 * runtime and its manifest component is enabled.
 */
package com.briverex.itime.util

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.WorkManager
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.MyApplication
import com.briverex.itime.R
import com.briverex.itime.api.Api
import com.briverex.itime.api.AlipayApi
import com.briverex.itime.api.CaptchaApi
import com.briverex.itime.api.PomodoroHistoryApi
import com.briverex.itime.api.PomodoroSceneApi
import com.briverex.itime.api.service.AlertApi
import com.briverex.itime.api.service.AppVersionApi
import com.briverex.itime.api.service.GoogleApi
import com.briverex.itime.api.service.ICalendarTokenApi
import com.briverex.itime.api.service.LabelApi
import com.briverex.itime.api.service.MediaApi
import com.briverex.itime.api.service.MomentApi
import com.briverex.itime.api.service.PremiumApi
import com.briverex.itime.api.service.SmsApi
import com.briverex.itime.api.service.UserApi
import com.briverex.itime.api.service.WeChatApi
import com.briverex.itime.api.utils.GsonUtil
import com.briverex.itime.bean.model.LabelModel
import com.briverex.itime.bean.model.PremiumModel
import com.briverex.itime.bean.model.UserModel
import com.briverex.itime.service.AlarmReceiver
import com.briverex.itime.service.AlarmService
import com.briverex.itime.service.MomentService
import com.briverex.itime.service.NotificationService
import com.briverex.itime.util.ad.AdSdkInitializer
import com.briverex.itime.util.boottask.ColorInitTask
import com.briverex.itime.util.boottask.FontInitTask
import com.briverex.itime.util.boottask.InitApiTask
import com.briverex.itime.util.boottask.LockScreenBootTask
import com.briverex.itime.util.boottask.ThirdPartySdkInitTask
import com.briverex.itime.util.boottask.UpgradeDBTask
import com.briverex.itime.util.boottask.WorkSchedulerTask
import com.briverex.itime.util.ext.setNightMode
import com.briverex.itime.util.launchstarter.TaskDispatcher
import com.briverex.itime.ui.inhistory.TodayInHistoryViewModel
import config.ServerConfig
import manager.AppManager
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import app.moment.MomentRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object PrivacyUtil {

    /**
     * Meant to be called once per process, because WorkManager.initialize and startKoin both throw
     * if they have already been called.
     */
    fun initialize(context: Application) {
        val config =
            Configuration.Builder().setMinimumLoggingLevel(Log.INFO)
                .build()
        WorkManager.initialize(
            context, config
        )
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        // If the key is absent, "-1" is returned and becomes -1. A stored value must parse as an
        // Int, or toInt throws.
        val uiModePref = preference.getString(
            context
                .getString(R.string.key_pref_ui_mode), "-1"
        )
        setNightMode(uiModePref?.toInt() ?: -1)
        // Scales the app's resources so that the screen width equals 375 design units.
        AdaptScreenUtils.adaptWidth(context.resources, 375)
        // These services are set before the later tasks and Koin start, so the code that runs next
        // can reach them through MyApplication.
        MyApplication.Companion.apply {
            setMomentService(MomentService())
            setAlarmService(AlarmService())
            setNotificationService(NotificationService())
            setChinese(ShareHelper.isChinese(context))
        }
        LocaleUtil.wrapContext(context)
        LogUtils.getConfig().setStackDeep(5)
        NotificationUtils.createNotificationChannels(context)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // The flag defaults to true when the key has never been written.
        CountdownBuilder.setDayOffsetEnabled(preference.getBoolean("xou4EiCh", true))
        AppManager.getInstance().init(context)
        // One-time upgrade: mark every moment as needing an update
        if (preference.getBoolean("eingia5O", true)) {
            MomentRepository.getAllMoments().forEach {
                LogUtils.d("升级计时:${it.name}-${it.time}-${it.solarDate}")
                it.needUpdate = true
                MomentRepository.update(it)
            }
            // apply() writes to disk asynchronously; the in-memory value is false at once.
            preference.edit().putBoolean("eingia5O", false).apply()
        }
        TaskDispatcher.init(context)
        val starter = TaskDispatcher.createInstance()

        // The tasks are only queued here; none of them run until start() is called.
        starter.addTask(FontInitTask())
            .addTask(UpgradeDBTask())
            .addTask(InitApiTask())
            .addTask(WorkSchedulerTask())
            .addTask(ColorInitTask())
            .addTask(LockScreenBootTask())
            .addTask(ThirdPartySdkInitTask())

        // Ad SDK setup is skipped whenever ShareHelper reports blocked. It runs on this thread
        // before the queued tasks start.
        if (!ShareHelper.isBlocked()) {
            AdSdkInitializer.initAdSdk(context)
        }

        GoogleHelper.getInstance(context)
        AdOuterChainConfig.init(context)
        starter.start()
        starter.await()
        // Koin starts only after start() and await() have been called. Reading koinModule here is
        // the first access, so its lazy body runs now.
        startKoin {
            androidLogger(Level.NONE)
            androidContext(context)
            modules(koinModule)
        }
        val now = org.joda.time.DateTime.now()
        // secondsBetween drops any fraction, so a 2.9 s launch logs as 2s.
        LogUtils.i("启动耗时:${org.joda.time.Seconds.secondsBetween(MyApplication.getLaunchTime(), now).seconds}s")
        // Remember the time of the first launch; the default moments are seeded then
        if (!preference.contains("xih3Sha1Caeab")) {
            MomentRepository.seedDefaults()
            preference.edit().putLong("xih3Sha1Caeab", now.millis).apply()
        }

        val appFilter = IntentFilter()
        appFilter.addAction("com.briverex.itime.ACTION_ALARM")
        // This runtime registration receives the custom alarm action while the process is alive.
        // The component enabling below covers the manifest-declared receiver.
        ShareHelper.registerReceiverCompat(context, AlarmReceiver(), appFilter)
        val componentName = ComponentName(
            context,
            AlarmReceiver::class.java
        )
        // DONT_KILL_APP stops the package manager from killing the running app when the component
        // state changes.
        context.packageManager.setComponentEnabledSetting(
            componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * SYNCHRONIZED ensures the module, and with it the Retrofit instances, is built only once even
     * if two threads read it together.
     */
    private val koinModule by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        org.koin.dsl.module {
            // Derived values: if the host is H, the v1 base is H + "/api/v1/" and the v2 base is H
            // + "/api/v2/". Retrofit requires the trailing slash, and a host ending in "/" would
            // yield a double slash.
            val host = ServerConfig.getInstance().getServerUrl()
            val baseUrl = host + "/api/v1/"
            val baseV2Url = host + "/api/v2/"
            // All three Retrofit instances share the same Gson converter setup; they differ only
            // in HTTP client and base URL. Among the APIs below, only MediaApi goes through the
            // caching client.
            val cacheRetrofit = Retrofit.Builder().baseUrl(baseUrl)
                .client(Api.cacheRetrofitClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson())).build()
            val okHttpRetrofit = Retrofit.Builder().baseUrl(baseUrl)
                .client(Api.okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson())).build()
            // The v2 endpoints use their own client.
            val v2Retrofit = Retrofit.Builder().baseUrl(baseV2Url)
                .client(Api.clientV2)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
                .build()

            // A single binding yields one instance for the container's life. A viewModel binding
            // yields one per ViewModel store owner.
            single { UserModel() }
            viewModel { TodayInHistoryViewModel() }
            viewModel { LabelModel(androidApplication()) }
            // Only the caching instance is bound as the Retrofit type. Injecting Retrofit
            // therefore gets v1 with the cache client.
            single<Retrofit> { cacheRetrofit }
            single<MediaApi> { cacheRetrofit.create(MediaApi::class.java) }
            single<PremiumApi> { okHttpRetrofit.create(PremiumApi::class.java) }
            single<MomentApi> { okHttpRetrofit.create(MomentApi::class.java) }
            single<GoogleApi> { okHttpRetrofit.create(GoogleApi::class.java) }
            single<UserApi> { okHttpRetrofit.create(UserApi::class.java) }
            single<WeChatApi> { okHttpRetrofit.create(WeChatApi::class.java) }
            single<PomodoroSceneApi> { v2Retrofit.create(PomodoroSceneApi::class.java) }
            single<CaptchaApi> { v2Retrofit.create(CaptchaApi::class.java) }
            single<AlipayApi> { v2Retrofit.create(AlipayApi::class.java) }
            single<PomodoroHistoryApi> { v2Retrofit.create(PomodoroHistoryApi::class.java) }
            single<AlertApi> { okHttpRetrofit.create(AlertApi::class.java) }
            single<LabelApi> { okHttpRetrofit.create(LabelApi::class.java) }
            single<SmsApi> { okHttpRetrofit.create(SmsApi::class.java) }
            single<AppVersionApi> { okHttpRetrofit.create(AppVersionApi::class.java) }
            // get() resolves PremiumModel's constructor argument from this same container by its
            // parameter type.
            single<PremiumModel> { PremiumModel(get()) }
            single<ICalendarTokenApi> { okHttpRetrofit.create(ICalendarTokenApi::class.java) }
        }
    }

}
