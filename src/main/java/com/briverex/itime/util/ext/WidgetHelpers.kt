package com.briverex.itime.util.ext

import android.graphics.Bitmap
import android.widget.RemoteViews
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.Widget

/** Plain-call forms of the widget helpers in WidgetMomentUpdater.kt, as the holders call them. */
fun pickDisplayMoment(widget: Widget): Moment = widget.pickDisplayMoment()

fun updateWidgetBackground(widget: Widget, views: RemoteViews, viewId: Int) = widget.updateWidgetBackground(views, viewId)

fun setWidgetBitmap(widget: Widget, bitmap: Bitmap?, views: RemoteViews, viewId: Int) = widget.loadBackground(bitmap, views, viewId)

fun setTextColors(views: RemoteViews, ids: List<Int>, color: Int) = views.setTextColors(ids, color)

/** Darkens (amount < 0) or lightens a colour, like shadeColor. */
fun darkenColor(color: Int, amount: Float): Int = shadeColor(color, amount)

object WidgetMomentUpdater {
    fun applyBackground(widget: Widget, views: RemoteViews, viewId: Int) = widget.updateWidgetBackground(views, viewId)

    fun pickDisplayMoment(widget: Widget): Moment = widget.pickDisplayMoment()
}
