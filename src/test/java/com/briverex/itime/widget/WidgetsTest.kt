/*
 * Renders widgets through their holders, a list service and Robolectric's shadow AppWidgetManager,
 * with the clock fixed at 2025-03-10 12:00 and empty moment and widget boxes. The moment helper
 * saves each moment it makes, so widgets read them back from the store. The tests cover the list
 * widget's rows and its per-widget adapter intent, the small widget's day count and starting font
 * size, and the dashboard title through a partial update. A reflective helper reads private
 * RemoteViews state to reach the intent an adapter is bound with.
 */
package com.briverex.itime.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.RemoteViews
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import app.moment.WidgetRepository
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.db.DBBox
import com.briverex.itime.widget.large.ListWidgetHolder
import com.briverex.itime.widget.large.ListWidgetService
import com.briverex.itime.widget.small.SmallClipboardWidgetHolder
import com.briverex.itime.widget.small.SmallWidgetConfigActivity
import com.briverex.itime.widget.small.SmallWidgetProvider
import com.briverex.itime.widget.widget2x1.ProgressDashboard2x1WidgetHolder
import com.briverex.itime.widget.widget2x1.Widget2x1Provider
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        DateTimeUtils.setCurrentMillisFixed(DateTime(2025, 3, 10, 12, 0).millis)
        DBBox.momentBox.removeAll()
        DBBox.widgetBox.removeAll()
    }

    @After
    fun tearDown() {
        DateTimeUtils.setCurrentMillisSystem()
        DBBox.close()
    }

    /**
     * createAt takes the fixed time, so creation times do not depend on the real clock.
     */
    private fun moment(name: String, date: LocalDate, block: Moment.() -> Unit = {}) =
        Moment().apply { this.name = name; solarDate = date; createAt = DateTime.now(); block() }
            .also { MomentRepository.saveMoment(it) }

    private fun TextView.str() = text.toString()

    @Test
    fun listWidgetShowsTheActiveMomentsWithTheirCountdowns() {
        moment("Trip", LocalDate(2025, 3, 22))
        moment("Exam", LocalDate(2025, 3, 7))
        // This moment is archived and must not appear in the list.
        moment("Gone", LocalDate(2025, 3, 1)) { archivedAt = DateTime.now() }
        WidgetRepository.save(Widget().apply { id = 7; type = WidgetType.T4x3; isConfigured = true })

        val service = Robolectric.setupService(ListWidgetService::class.java)
        val factory = service.onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7))
        // The factory must be created and loaded before count and getViewAt give any rows.
        factory.onCreate()
        factory.onDataSetChanged()

        val rows = (0 until factory.count).map {
            val row = factory.getViewAt(it).apply(context, FrameLayout(context))
            row.findViewById<TextView>(R.id.tv_name)!!.str() to row.findViewById<TextView>(R.id.tv_moment_days)!!.str()
        }
        assertEquals(listOf("Trip", "Exam"), rows.map { it.first })
        // Trip is 12 days after March 10 and Exam is 3 days before it.
        assertEquals(true, rows[0].second.contains("12"))
        assertEquals(true, rows[1].second.contains("3"))
    }

    @Test
    fun smallWidgetShowsItsMomentsDayCount() {
        val trip = moment("Trip", LocalDate(2025, 3, 22))
        val widget = Widget().apply { id = 9; type = WidgetType.T2x2; layoutStyle = 1; fontSize = 40 }
        WidgetRepository.save(widget)
        // Links the moment to the widget, which the holder reads when it builds the view.
        widget.setNewMoments(listOf(trip))

        val view = SmallClipboardWidgetHolder.getInstance(context).buildRemoteView(widget).apply(context, FrameLayout(context))

        assertEquals("Trip", view.findViewById<TextView>(R.id.tv_title)!!.str())
        // March 22 is 12 days from March 10.
        assertEquals("12", view.findViewById<TextView>(R.id.tv_days)!!.str())
    }

    /** Placed from the launcher (its config screen) or pinned (its provider): 28sp, the 1x1's start. */
    @Test
    fun newSmallWidgetShowsItsDayCountAtTheStartingFontSize() {
        moment("Trip", LocalDate(2025, 3, 22))
        Robolectric.buildActivity(SmallWidgetConfigActivity::class.java, Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setClass(context, SmallWidgetConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 23)).setup()
        val manager = shadowOf(SmallClipboardWidgetHolder.getInstance(context).manager) // the holder's, kept from an earlier test's app
        val pinned = manager.createWidget(SmallWidgetProvider::class.java, R.layout.widget_2x2_clipboard)
        // The config screen's widget 23 and the pinned widget must both start at font size 28.
        assertEquals(listOf(28, 28), listOf(23, pinned).map { WidgetRepository.findById(it)!!.fontSize })
        // Robolectric's default density is 1, so 28 sp is 28 px.
        assertEquals(28f, manager.getViewFor(pinned).findViewById<TextView>(R.id.tv_days)!!.textSize)
    }

    /** The intent the list's adapter is bound with: the system keeps one list factory for intents that compare equal. */
    private fun adapterIntent(views: RemoteViews) =
        (RemoteViews::class.java.getDeclaredField("mActions").apply { isAccessible = true }.get(views) as List<*>).firstNotNullOf { action ->
            action!!.javaClass.declaredFields.firstOrNull { it.type == Intent::class.java }?.apply { isAccessible = true }?.get(action) as Intent?
        }

    @Test
    fun listWidgetsWithDifferentLabelsEachGetTheirOwnList() {
        val holder = ListWidgetHolder.getInstance(context)
        val (first, second) = listOf(7L to 1L, 8L to 2L).map { (widgetId, label) ->
            Widget().apply { id = widgetId; type = WidgetType.T4x3; isConfigured = true; labelId = label }
                .also { WidgetRepository.save(it) }.let { adapterIntent(holder.buildRemoteView(it)) }
        }
        // filterEquals ignores extras, so the two intents must differ in action, data, type,
        // class, package or categories.
        assertFalse(first.filterEquals(second))
    }

    /** A launcher that builds the widget anew (after a rotation, say) shows what it last got as a whole. */
    @Test
    fun dashboardWidgetKeepsItsTitleThroughAPartialUpdate() {
        val holder = ProgressDashboard2x1WidgetHolder.getInstance(context)
        val manager = shadowOf(holder.manager)
        // Each update then rebuilds the widget's views from the RemoteViews it carries, instead of
        // applying them to the existing views.
        manager.setAlwaysRecreateViewsDuringUpdate(true)
        val id = 41
        manager.bindAppWidgetId(id, ComponentName(context, Widget2x1Provider::class.java))
        val widget = Widget().apply { this.id = id.toLong(); type = WidgetType.T2x1 }.also { WidgetRepository.save(it) }
        // A full update comes first, then a partial one that must not lose the title.
        holder.update(widget)
        holder.partiallyUpdate(widget)

        val looper = shadowOf(Looper.getMainLooper())
        val titles = mutableSetOf<String>()
        repeat(100) { // the ring's bitmap loads off the main thread: every update it brings is looked at
            // Tasks run one at a time and the title is recorded after each, so even a brief wrong
            // title is caught.
            while (!looper.isIdle) {
                looper.runOneTask()
                titles += manager.getViewFor(id).findViewById<TextView>(R.id.tv_title)!!.str()
            }
            Thread.sleep(20)
        }
        // Every title recorded along the way must be "Today".
        assertEquals(setOf("Today"), titles)
    }
}
