/*
 * Runs a one-at-a-time hint sequence in which each GuideBean pairs a preference key with a view.
 * The head view pulses with a breathing animation until a finger is lifted on it. That release
 * clears the animation and listener, writes false for the key in default shared preferences, drops
 * the head and shows the next bean recursively. A key that is unset or true means its hint is
 * pending; if the head's key is already false, nothing is shown and the rest of the list is
 * skipped too.
 */
package com.briverex.itime.util

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.preference.PreferenceManager
import com.briverex.itime.R

class GuideUtil {
    data class GuideBean(val key: String, val view: View)

    companion object {

        val keys = arrayListOf("vu5Chnabe", "ONgoy1ee1", "OY6oZepcf", "yo9equeDa", "AhNg8ohn", "quoSa0Ldg")

        /**
         * Scans keys in order and returns the first whose flag is unset or true, or an empty
         * string once every flag is false.
         */
        fun getActiveKey(context: Context): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            keys.forEach {
                if (prefs.getBoolean(it, true)) return it
            }
            return ""
        }

        fun showGuide(context: Context, bean: GuideBean) {
            showGuides(context, arrayListOf(bean))
        }

        fun showGuides(context: Context, list: MutableList<GuideBean>) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            if (list.isNotEmpty()) {
                val bean = list[0]
                if (prefs.getBoolean(bean.key, true)) {
                    startBreathing(context, bean.view)
                    // The listener removes the head from the caller's list, so the list passed in
                    // must be mutable and is consumed as the hints advance.
                    bean.view.setOnTouchListener { v, event ->
                        when (event.action) {
                            // Returning true for DOWN is what lets the view receive the matching
                            // UP, while other actions return false and fall through.
                            MotionEvent.ACTION_DOWN -> {
                            }
                            MotionEvent.ACTION_UP -> {
                                v.performClick()
                                v.clearAnimation()
                                v.setOnTouchListener(null)
                                prefs.edit().putBoolean(bean.key, false).apply()
                                if (list.isNotEmpty()) {
                                    list.removeAt(0)
                                    showGuides(context, list)
                                }
                            }
                            else -> {
                                return@setOnTouchListener false
                            }
                        }
                        true
                    }
                }
            }
        }

        fun startBreathing(context: Context, view: View) = view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.breathing_light))
    }
}
