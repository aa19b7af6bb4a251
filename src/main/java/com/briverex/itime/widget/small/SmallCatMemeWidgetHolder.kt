/*
 * Builds the 2x2 cat meme widget, whose only changing content is a text formatted with the current
 * year and day of year, drawn over a white background. getInstance shares one weakly held holder,
 * and getConfig turns off background colour choice.
 */
package com.briverex.itime.widget.small

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews

import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.util.ext.updateWidgetBackground
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig

import java.lang.ref.WeakReference

import org.joda.time.DateTime

class SmallCatMemeWidgetHolder(context: Context) : BaseWidgetHolder(context) {

    override fun getType(): WidgetType = WidgetType.T2x2

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.widget_2x2_meme_cat)
        // This overwrites the background colour on the passed Widget object itself, so any stored
        // colour is ignored. It must stay ahead of updateWidgetBackground, which reads it.
        widget.bgColor = Color.WHITE
        // The year and day of year are read once per build, so the text only changes when the
        // widget is rebuilt.
        val now = DateTime.now()
        val content = context.getString(
                R.string.meme_cat_content,
                now.year,
                now.dayOfYear().get()
        )
        rv.setTextViewText(R.id.meme_content, content)
        widget.updateWidgetBackground(rv, R.id.bg)
        return rv
    }

    companion object {
        private var instance: WeakReference<SmallCatMemeWidgetHolder>? = null

        /**
         * Reuses the holder while the weak reference still yields it. Otherwise it creates a new
         * holder and caches it, and that holder keeps its first context.
         */
        fun getInstance(context: Context): SmallCatMemeWidgetHolder {
            val holder = instance?.get() ?: SmallCatMemeWidgetHolder(context)
            if (instance == null) {
                instance = WeakReference(holder)
            } else if (instance!!.get() == null) {
                instance = WeakReference(holder)
            }
            return holder
        }
    }

    override fun getConfig(): WidgetLayoutStyleConfig {
        return WidgetLayoutStyleConfig(
                previewRes = R.drawable.preview_small_widget_meme_cat,
                title = context.getString(R.string.widget_cat_meme),
                layoutStyle = 8,
                bgColorSupport = WidgetLayoutStyleConfig.BG_NOT_SUPPORT,
                isXSVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.S,
        )
    }
}
