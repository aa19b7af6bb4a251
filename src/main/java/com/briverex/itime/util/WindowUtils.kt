package com.briverex.itime.util

import android.app.Activity
import android.graphics.Color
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

    /** The clock uses the font chosen in the app's settings. */
    @JvmStatic
    fun setupTimeView(activity: Activity, textView: TextView) {
        textView.typeface = FontManager.instance.currentTypeface
    }
}
