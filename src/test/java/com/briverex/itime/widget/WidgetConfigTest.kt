/*
 * Runs the medium widget config screen for a widget id given in the configure intent and checks
 * what its save button stores. The first test changes the font size, copies the widget info and
 * saves, expecting the chosen size along with the default corner radius and text colour. The
 * second saves an already stored widget whose background colour is null. Both expect RESULT_OK,
 * which tells the launcher to keep the placed widget.
 */
package com.briverex.itime.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.moment.WidgetRepository
import com.blankj.utilcode.util.ClipboardUtils
import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.db.DBBox
import com.briverex.itime.ui.SliderSettingsView
import com.briverex.itime.widget.medium.MediumWidgetConfigActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetConfigTest {

    @After
    fun closeStore() = DBBox.close()

    @Test
    fun configScreenSavesTheChosenSettingsToTheWidget() {
        // Clears stored widgets, so widget 21 starts unsaved.
        DBBox.widgetBox.removeAll()
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setClass(ApplicationProvider.getApplicationContext(), MediumWidgetConfigActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 21)
        val activity = Robolectric.buildActivity(MediumWidgetConfigActivity::class.java, intent).setup().get()

        // Calls the slider callback directly with 33, as a drag would.
        activity.onSliderValueChanged(activity.findViewById<SliderSettingsView>(R.id.slider_font_size)!!, 33)
        val copyInfo = activity.findViewById<TextView>(R.id.btn_copy_info)!!
        // The screen behind the button is white, so white text would not be readable.
        assertNotEquals("readable on the screen's white", Color.WHITE, copyInfo.currentTextColor)
        copyInfo.performClick()
        // The copied text must end with the widget's string form on a line of its own.
        assertTrue(ClipboardUtils.getText().endsWith("\n${activity.widget}\n"))
        activity.findViewById<View>(R.id.btn_save)!!.performClick()

        val saved = WidgetRepository.findById(21)!!
        assertTrue(saved.isConfigured)
        // The medium config screen saves its widget as type T4x2.
        assertEquals(WidgetType.T4x2, saved.type)
        assertEquals(33, saved.fontSize)
        // The corner radius of 20 and the white text are defaults, since the test leaves both
        // unchanged.
        assertEquals(20, saved.bgCornerRadius)
        assertEquals(Color.WHITE, saved.textColor)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun widgetWithNoBackgroundColorOpensItsConfigScreenAndSaves() {
        DBBox.widgetBox.removeAll()
        WidgetRepository.save(Widget().apply { id = 22; type = WidgetType.T4x2; isConfigured = true; bgColor = null })
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setClass(ApplicationProvider.getApplicationContext(), MediumWidgetConfigActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 22)
        val activity = Robolectric.buildActivity(MediumWidgetConfigActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.btn_save)!!.performClick()
        // A null background colour must stay null after saving rather than be filled in.
        assertNull(WidgetRepository.findById(22)!!.bgColor)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
