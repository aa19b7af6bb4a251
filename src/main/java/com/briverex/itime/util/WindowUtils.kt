package com.briverex.itime.util

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.WindowManager
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object WindowUtils {
    /** Full-screen window over the keyguard: content under transparent bars, bars hidden until swiped in. */
    @JvmStatic
    fun setupWindow(activity: Activity) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).run {
            hide(WindowInsetsCompat.Type.systemBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /** A thin clock face with a soft shadow, readable over any wallpaper. */
    @JvmStatic
    fun setupTimeView(activity: Activity, textView: TextView) {
        textView.typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL)
        textView.setShadowLayer(8f, 0f, 2f, 0x66000000)
    }
}
