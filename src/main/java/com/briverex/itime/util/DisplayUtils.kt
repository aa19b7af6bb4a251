/*
 * Reads screen metrics, display settings and saved state, and converts between pixels, dp and sp.
 * Every metric goes through Resources.getSystem(), so values describe the whole device display and
 * not a particular window or app configuration. The other helpers map a boolean to view
 * visibility, wake the screen with a timed wake lock, and restore a Rect saved as JSON in
 * preferences.
 */
package com.briverex.itime.util

import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.PowerManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import androidx.preference.PreferenceManager
import com.briverex.itime.api.utils.GsonUtil

object DisplayUtils {

    /**
     * Because this is a getter, each access reads the current system metrics and nothing is
     * cached.
     */
    private val displayMetrics: DisplayMetrics
        get() = Resources.getSystem().displayMetrics

    fun screenWidth(): Int {
        return displayMetrics.widthPixels
    }

    fun screenHeight(): Int {
        return displayMetrics.heightPixels
    }

    fun isAutoRotateEnabled(contentResolver: ContentResolver): Boolean {
        // Returns false when the setting is missing, because 0 is the fallback value.
        return Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
    }

    fun isDarkMode(): Boolean {
        // Masking uiMode keeps only the night bits for the comparison.
        val currentNightMode = Configuration.UI_MODE_NIGHT_MASK and Resources.getSystem().configuration.uiMode
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    fun pxToDp(px: Float): Int {
        val scale = displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest value: 45 px at density 2.0 gives
        // 22.5 + 0.5 = 23.
        return (px / scale + 0.5f).toInt()
    }

    fun dpToPx(dp: Float): Int {
        val scale = displayMetrics.density
        // The same rounding applies in this direction: 10 dp at density 2.75 gives 27.5 + 0.5,
        // which is 28.
        return (dp * scale + 0.5f).toInt()
    }

    fun pxToSp(px: Float): Int {
        // scaledDensity includes the user's font scale, so the result changes with the system text
        // size setting.
        val scaledDensity = Resources.getSystem().displayMetrics.scaledDensity
        return (px / scaledDensity + 0.5f).toInt()
    }

    fun toVisibility(value: Boolean): Int {
        // false maps to GONE, so a hidden view also gives up its space in the layout.
        return if (value) View.VISIBLE else View.GONE
    }

    fun wakeUpScreen(context: Context) {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // No reference to the lock is kept, so only the 10000 ms timeout releases it, while the
        // flags switch the screen on at full brightness.
        val wakeLock = pm.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
                PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "iTime:alert"
        )
        //先点亮屏幕
        wakeLock.acquire(10000)
    }

    fun loadSavedRect(context: Context): Rect? {
        val jsonStr =
            PreferenceManager.getDefaultSharedPreferences(context).getString("Quu7ooth", "")
        // An absent or empty preference returns null and no parse is attempted.
        if (jsonStr.isNullOrEmpty()) {
            return null
        }
        return GsonUtil.getGson().fromJson(jsonStr,Rect::class.java)
    }

}
