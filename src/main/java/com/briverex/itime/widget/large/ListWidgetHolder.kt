/*
 * Builds the RemoteViews for the 4x3 list widget and keeps one weakly held holder for the process.
 * buildRemoteView draws the header and bottom backgrounds as bitmaps loaded through Glide. It also
 * wires the row click template, the sort button and the RemoteViewsService that fills the list.
 * update runs the base class update and then, for configured widgets, tells the system the list
 * data changed, so ListWidgetService's factory reloads. updateSort cycles the stored sort mode and
 * refreshes all large widgets through LargeWidgetProvider.updateAll.
 */
package com.briverex.itime.widget.large

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import android.widget.Toast

import androidx.preference.PreferenceManager

import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.AppWidgetTarget
import com.briverex.itime.R
import com.briverex.itime.activity.MomentActivity
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.service.AppService
import com.briverex.itime.ui.BackgroundBitmapBuilder
import com.briverex.itime.util.PendingIntentFlags
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.briverex.itime.widget.base.WidgetLayoutStyleConfig
import com.briverex.itime.widget.base.WidgetSize

import java.lang.ref.WeakReference

class ListWidgetHolder constructor(context: Context) : BaseWidgetHolder(context) {

    // update views
    override fun update(widget: Widget) {
        super.update(widget)
        // Only configured widgets get the data-change notice, which makes the list's factory rerun
        // onDataSetChanged.
        if (widget.isConfigured) {
            manager.notifyAppWidgetViewDataChanged(widget.id.toInt(), R.id.list_widget_moment)
        }
    }

    override fun getType(): WidgetType {
        return WidgetType.T4x3
    }

    override fun getConfig(): WidgetLayoutStyleConfig {
        // Corner radius is reported as supported only below Android 12 (API 31,
        // Build.VERSION_CODES.S).
        return WidgetLayoutStyleConfig(
            R.drawable.preview_widget_large,
            "List",
            0,
            colorCategory = WidgetLayoutStyleConfig.BG_SUPPORT_COLOR,
            supportCornerRadius = Build.VERSION.SDK_INT < Build.VERSION_CODES.S,
            labelSelectEnable = true
        )
    }

    override fun buildRemoteView(widget: Widget): RemoteViews {
        val widgetId = widget.id.toInt()
        val remoteViews = RemoteViews(context.packageName, R.layout.widget_4x3_list)
        //header
        val headerHeight = 42.dpToPx()
        val imageWidth = WidgetSize.ofWidget(widget).width
        // The header bitmap spans the full widget width and the fixed 42 dp header height. The
        // widget's corner radius goes in the first radius argument here and in the second one for
        // the bottom bitmap, with 0 in the other slot.
        BackgroundBitmapBuilder(imageWidth, headerHeight).apply {
            setBackgroundColor(widget.bgColor)
            val cornerRadius = widget.bgCornerRadius.dpToPx()
            setCornerRadius(cornerRadius.toFloat(), 0f)
            // build may return null, in which case nothing is loaded into bg_header. Otherwise
            // Glide hands the bitmap to an AppWidgetTarget that updates bg_header of this widget
            // id.
            build()?.apply {
                Glide
                    .with(Utils.getApp())
                    .asBitmap()
                    .load(this)
                    .into(
                        AppWidgetTarget(
                            context, R.id.bg_header,
                            remoteViews, *intArrayOf(widgetId)
                        )
                    )
            }
        }

        //bottom
        BackgroundBitmapBuilder(imageWidth, WidgetSize.ofWidget(widget).height + widget.bgAdditionalHeight.dpToPx() - headerHeight).apply {
            // The bottom height is the widget height plus bgAdditionalHeight minus the header, so
            // both pieces together cover height plus bgAdditionalHeight. For example, at 2x
            // density a height of 300 px, 10 dp extra (20 px) and a 84 px header give 236 px.
            setBackgroundColor(0xffeaedf2.toInt())
            setAlpha(127)
            setCornerRadius(0f, widget.bgCornerRadius.dpToPx().toFloat())
            build()?.apply {
                Glide
                    .with(Utils.getApp())
                    .asBitmap()
                    .load(this)
                    .into(
                        AppWidgetTarget(
                            context, R.id.bg_bottom,
                            remoteViews, *intArrayOf(widgetId)
                        )
                    )
            }
        }
        var pendingIntent: PendingIntent

        //list widget item click
        var intent = Intent(context, MomentActivity::class.java)
        // List rows carry no pending intents of their own. This template is merged with each row's
        // fill-in intent from ListWidgetService, which holds the extra id. FLAG_MUTABLE lets the
        // system add those extras.
        pendingIntent =
            PendingIntent.getActivity(context, 111, intent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        remoteViews.setPendingIntentTemplate(R.id.list_widget_moment, pendingIntent)

        //列表排序
        intent = Intent(context, AppService::class.java).apply {
            // The sort button starts AppService as a foreground service with this action and the
            // widget id.
            action = "ACTION_LIST_WIDGET_SORT_CLICK"
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            putExtra("from", "widget")
        }
        pendingIntent = PendingIntent.getForegroundService(context, 0, intent, PendingIntentFlags.flags())
        remoteViews.setOnClickPendingIntent(R.id.list_widget_btn_sort, pendingIntent)

        // 设置数据源
        val remoteIntent = Intent(context, ListWidgetService::class.java)
        remoteIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        // The widget id extra tells ListWidgetService which Widget row to load. The system keeps
        // one factory for intents that differ only in extras, so the extras go into the data too.
        remoteIntent.data = Uri.parse(remoteIntent.toUri(Intent.URI_INTENT_SCHEME))
        // The list's rows are supplied by ListWidgetService for this widget id.
        remoteViews.setRemoteAdapter(R.id.list_widget_moment, remoteIntent)
        return remoteViews
    }

    //排序
    fun updateSort() {
        // This cycles the sort mode 0 → 1 → 2 → 0 under the same key that ListWidgetService reads.
        // With the default of 1 the first press stores 2, and a stored 2 wraps to 0.
        val preferences = PreferenceManager.getDefaultSharedPreferences(this.context)
        val edit = preferences.edit()
        val orderType = preferences.getInt("cohhoRae6shi", 1)
        var mode = orderType + 1
        if (mode > 2) {
            mode = 0
        }
        edit.putInt("cohhoRae6shi", mode).apply()
        // R.array.sort is indexed by the new mode, so it needs at least three entries.
        val array = context.resources.getStringArray(R.array.sort)
        Toast.makeText(context, array[mode], Toast.LENGTH_SHORT).show()
        // This refreshes all large widgets; for configured ones, update sends the data-change
        // notice and the factory re-sorts the list.
        LargeWidgetProvider.updateAll(this.context)
    }

    companion object {
        /**
         * A weak reference lets the cached holder be collected, after which getInstance builds a
         * new one.
         */
        private var instance: WeakReference<ListWidgetHolder>? = null

        fun getInstance(context: Context): ListWidgetHolder {
            // This reuses the live holder when the reference still holds one, and otherwise
            // creates a holder with the given context and replaces the reference. The context of a
            // later call is ignored while the old holder is alive.
            val holder = instance?.get() ?: ListWidgetHolder(context)
            instance = if (instance == null || instance?.get() == null) {
                WeakReference(holder)
            } else {
                instance
            }
            return holder
        }
    }
}
