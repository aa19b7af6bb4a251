/*
 * Supplies the rows of the 4x3 list widget as a RemoteViewsService. Each factory reads the widget
 * id from the intent that ListWidgetHolder passed to setRemoteAdapter. On every data change it
 * reloads the moments for that widget's label filter and sorts them by the mode stored by
 * ListWidgetHolder.updateSort. getViewAt turns one moment into a row with its name, optional note,
 * date and countdown text, plus a fill-in intent carrying the moment id for the click template.
 */
package com.briverex.itime.widget.large

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import androidx.preference.PreferenceManager

import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.ext.getDetailedDateText
import com.briverex.itime.util.ext.getTargetDateTime
import com.briverex.itime.util.ext.sortByMode

import app.moment.LabelRepository
import app.moment.MomentRepository
import app.moment.WidgetRepository

class ListWidgetService : RemoteViewsService() {

    override fun onBind(intent: Intent): IBinder? {
        return super.onBind(intent)
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        LogUtils.d("onGetViewFactory")
        // A new factory is created for each request, bound to the application context and to the
        // intent whose data URI keeps each widget id distinct.
        return WidgetFactory(applicationContext, intent)
    }

    inner class WidgetFactory(val context: Context, val intent: Intent) :
        RemoteViewsFactory {
        /**
         * This holds the loaded moments between onDataSetChanged and the getCount and getViewAt
         * calls the system makes afterwards.
         */
        private var momentList: MutableList<Moment> = ArrayList()

        override fun onCreate() {
            LogUtils.d("WidgetFactory onCreate")
        }

        override fun onDataSetChanged() {
            LogUtils.d("List Widget onDataSetChanged")
            // Because the list is cleared first, an unknown widget id, or a missing extra read as
            // 0, leaves the list empty.
            momentList.clear()
            val widgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
            val widget = WidgetRepository.findById(widgetId.toLong()) ?: return
            // A widget with no label shows all moments, the same as 0.
            val labelId = widget.labelId ?: 0L
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val orderType = preferences.getInt("cohhoRae6shi", 1)
            // A label id of 0 loads findActiveNonTimeUsageByCreate. Ids -1 to -4 load active
            // moments of type COUNTDOWN, COUNT, BIRTHDAY and ANNIVERSARY in that order.
            when (labelId) {
                0L -> {
                    momentList.addAll(
                        MomentRepository.findActiveNonTimeUsageByCreate()
                    )
                }

                -1L -> {
                    momentList.addAll(
                        MomentRepository.findActiveByType(MomentType.COUNTDOWN)
                    )
                }

                -2L -> {
                    momentList.addAll(
                        MomentRepository.findActiveByType(MomentType.COUNT)
                    )
                }

                -3L -> {
                    momentList.addAll(
                        MomentRepository.findActiveByType(MomentType.BIRTHDAY)
                    )
                }

                -4L -> {
                    momentList.addAll(
                        MomentRepository.findActiveByType(MomentType.ANNIVERSARY)
                    )
                }

                else -> {
                    // Any other id uses that label's enabled moments, and a label that no longer
                    // exists falls back to the same list as 0.
                    if (LabelRepository.existsById(labelId)) {
                        val label = LabelRepository.findById(labelId)
                        momentList.addAll(label!!.enabledMoments)
                    } else {
                        momentList.addAll(MomentRepository.findActiveNonTimeUsageByCreate())
                    }
                }
            }
            // Sorting uses the same preference key and default of 1 as
            // ListWidgetHolder.updateSort.
            momentList.sortByMode(orderType)
        }

        override fun onDestroy() {
            momentList.clear()
        }

        override fun getCount(): Int {
            return momentList.size
        }

        override fun getViewAt(position: Int): RemoteViews {
            val remoteViews = RemoteViews(context.packageName, R.layout.item_list_widget_moment)
            // The modulo keeps the index inside the list if the system asks for a position beyond
            // the current size; for example, position 5 with 3 moments shows item 2.
            val moment: Moment = momentList[position % momentList.size]
            // Countdown text is rounded to whole days, and the label appears only once the target
            // date-time is past.
            val countdownText = CountdownBuilder(applicationContext).setMoment(moment)
                .setRoundToDay(true)
                .setShowLabel(moment.getTargetDateTime().isPast)
                .setNumberSize(18)
                .setLabelSize(12)
                .setUnitSize(12)
                .build()

            remoteViews.setTextViewText(R.id.tv_name, moment.name)
            // TextUtils.isEmpty also treats a null note as empty, so the note view is hidden.
            if (TextUtils.isEmpty(moment.note)) {
                remoteViews.setViewVisibility(R.id.tv_moment_note, View.GONE)
            } else {
                remoteViews.setTextViewText(R.id.tv_moment_note, moment.note)
                remoteViews.setViewVisibility(R.id.tv_moment_note, View.VISIBLE)
            }
            remoteViews.setTextViewText(R.id.tv_moment_name, moment.name)
            remoteViews.setTextViewText(
                R.id.tv_moment_date,
                moment.getDetailedDateText(true))
            remoteViews.setTextViewText(R.id.tv_moment_days, countdownText)
            // The fill-in intent carries only the moment id, and the system merges it into the
            // MomentActivity template set by ListWidgetHolder.
            val intent: Intent = Intent()
                .also { item ->
                    item.putExtra("id", moment.id)
                }
            // Both the info area and the days text open the same moment.
            remoteViews.setOnClickFillInIntent(R.id.linear_info, intent)
            remoteViews.setOnClickFillInIntent(R.id.tv_moment_days, intent)
            return remoteViews
        }

        override fun getLoadingView(): RemoteViews? {
            // Returning null lets the system use its default loading view.
            return null
        }

        override fun getViewTypeCount(): Int {
            // All rows share one layout, so there is one view type.
            return 1
        }

        override fun getItemId(position: Int): Long {
            // Ids are row positions, so after a re-sort the same id can belong to a different
            // moment.
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }
    }
}
