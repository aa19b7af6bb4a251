/*
 * Reuses the mini pure-color holder for the 2x1 widget size by overriding only getType. A shared
 * instance is kept through a WeakReference and rebuilt after it has been collected.
 */
package com.briverex.itime.widget.widget2x1

import android.content.Context
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.widget.mini.MiniPureColorWidgetHolder
import java.lang.ref.WeakReference

class PureColor2x1WidgetHolder(context: Context) :
    MiniPureColorWidgetHolder(context) {
    override fun getType() = WidgetType.T2x1

    companion object {
        private var instance: WeakReference<PureColor2x1WidgetHolder>? = null

        fun getInstance(context: Context): PureColor2x1WidgetHolder {
            val holder = instance?.get() ?: PureColor2x1WidgetHolder(context)
            if (instance == null) instance = WeakReference(holder)
            if (instance!!.get() == null) instance = WeakReference(holder)
            return holder
        }
    }
}
