package com.briverex.itime

import android.app.Activity
import android.app.Application
import androidx.preference.PreferenceManager
import app.moment.MomentRepository
import com.briverex.itime.db.DBBox

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        DBBox.open(this)
        // First launch (PrivacyUtil stores its time under this key): the default moments.
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        if (!preference.contains("xih3Sha1Caeab")) {
            MomentRepository.seedDefaults()
            preference.edit().putLong("xih3Sha1Caeab", System.currentTimeMillis()).apply()
        }
    }

    companion object {
        lateinit var instance: MyApplication
            private set

        private val activities = mutableListOf<Activity>()

        fun activityStack(): MutableList<Activity> = activities
    }
}
