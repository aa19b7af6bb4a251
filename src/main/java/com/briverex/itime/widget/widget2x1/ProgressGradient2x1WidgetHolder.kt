/*
 * Adapts the mini gradient progress holder to the 2x1 widget by overriding only getType. The
 * companion keeps one weakly held instance and builds a new one only when none exists or the old
 * one was collected.
 */
package com.briverex.itime.widget.widget2x1

import android.content.Context
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.mini.MiniProgressGradientWidgetHolder
import java.lang.ref.WeakReference

class ProgressGradient2x1WidgetHolder(context: Context) : MiniProgressGradientWidgetHolder(context) {
    override fun getType(): WidgetType = WidgetType.T2x1

    companion object {
        private var instance: WeakReference<ProgressGradient2x1WidgetHolder>? = null

        fun getInstance(context: Context): ProgressGradient2x1WidgetHolder {
            val holder = instance?.get() ?: ProgressGradient2x1WidgetHolder(context)
            if (instance == null) instance = WeakReference(holder)
            if (instance!!.get() == null) instance = WeakReference(holder)
            return holder
        }
    }
}
