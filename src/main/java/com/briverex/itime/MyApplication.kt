package com.briverex.itime

import android.app.Activity
import android.app.Application

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: MyApplication
            private set

        private val activities = mutableListOf<Activity>()

        fun activityStack(): MutableList<Activity> = activities
    }
}
