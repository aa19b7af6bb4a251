/*
 * Opens one ObjectBox store and keeps a Box handle for each stored entity type, so the
 * repositories can reach them without opening the store themselves. Every field is lateinit, so
 * open must run before any box or close is touched; otherwise Kotlin throws
 * UninitializedPropertyAccessException. open builds the store first and then asks it for each box,
 * so boxes always come from the current store.
 */
package com.briverex.itime.db

import android.app.Application
import com.briverex.itime.bean.Alarm
import com.briverex.itime.bean.CalendarEvent
import com.briverex.itime.bean.DetailSettings
import com.briverex.itime.bean.Huangli
import com.briverex.itime.bean.ImageSwatch
import com.briverex.itime.bean.KeyValue
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.MyObjectBox
import com.briverex.itime.bean.PomodoroHistory
import com.briverex.itime.bean.PomodoroScene
import com.briverex.itime.bean.ProgressWidget
import com.briverex.itime.bean.TimeSpan
import com.briverex.itime.bean.Widget
import io.objectbox.Box
import io.objectbox.BoxStore

@Suppress("MemberVisibilityCanBePrivate")
object DBBox {
    /**
     * Assigned only in open; every box below is obtained from this store.
     */
    lateinit var boxStore: BoxStore

    lateinit var momentBox: Box<Moment>
    lateinit var widgetBox: Box<Widget>
    lateinit var labelBox: Box<Label>
    lateinit var calendarEventBox: Box<CalendarEvent>
    lateinit var alarmBox: Box<Alarm>
    lateinit var detailSettingsBox: Box<DetailSettings>
    lateinit var imageSwatchBox: Box<ImageSwatch>

    lateinit var progressBox: Box<ProgressWidget>

    lateinit var timeSpanBox: Box<TimeSpan>

    lateinit var huangLiBox: Box<Huangli>

    lateinit var keyValueBox: Box<KeyValue>

    lateinit var pomodoroSceneBox: Box<PomodoroScene>
    lateinit var pomodoroHistoryBox: Box<PomodoroHistory>

    /**
     * Shared helper so each box assignment in open reads the same, typed by the entity class
     * passed in.
     */
    private fun <T> getBox(entityClass: Class<T>) = boxStore.boxFor(entityClass)

    fun open(application: Application) {
        // Bound to the application context so the store's lifetime follows the whole app.
        boxStore = MyObjectBox.builder().androidContext(application).build()

        momentBox = getBox(Moment::class.java)
        widgetBox = getBox(Widget::class.java)
        labelBox = getBox(Label::class.java)
        calendarEventBox = getBox(CalendarEvent::class.java)
        alarmBox = getBox(Alarm::class.java)
        detailSettingsBox = getBox(DetailSettings::class.java)
        imageSwatchBox = getBox(ImageSwatch::class.java)
        progressBox = getBox(ProgressWidget::class.java)
        timeSpanBox = getBox(TimeSpan::class.java)
        huangLiBox = getBox(Huangli::class.java)
        keyValueBox = getBox(KeyValue::class.java)
        pomodoroSceneBox = getBox(PomodoroScene::class.java)
        pomodoroHistoryBox = getBox(PomodoroHistory::class.java)
    }

    fun close() {
        // Only the store is closed; the box fields keep their old handles until open assigns new
        // ones.
        boxStore.close()
    }
}
