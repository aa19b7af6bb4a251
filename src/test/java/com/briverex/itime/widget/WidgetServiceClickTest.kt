/*
 * Checks the list widget's sort toggle, which cycles a stored preference, and the mini progress
 * widget's percentage under a fixed clock. The second test applies the holder's RemoteViews to a
 * FrameLayout and compares the text with TimeProgressUtils's own result.
 */
package com.briverex.itime.widget

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import app.moment.WidgetRepository
import com.briverex.itime.R
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.db.DBBox
import com.briverex.itime.util.TimeProgressUtils
import com.briverex.itime.widget.large.ListWidgetHolder
import com.briverex.itime.widget.mini.MiniProgressGradientWidgetHolder
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetServiceClickTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        DateTimeUtils.setCurrentMillisSystem()
        DBBox.close()
    }

    @Test
    fun listSortButtonCyclesThroughTheThreeOrders() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val holder = ListWidgetHolder.getInstance(context)
        holder.updateSort()
        // Starting from no stored value, successive calls store 2, then 0, then 1, and a fourth
        // call would begin the cycle again.
        assertEquals(2, prefs.getInt("cohhoRae6shi", -1))
        holder.updateSort()
        assertEquals(0, prefs.getInt("cohhoRae6shi", -1))
        holder.updateSort()
        assertEquals(1, prefs.getInt("cohhoRae6shi", -1))
    }

    @Test
    fun dayProgressWidgetShowsWhatTimeProgressUtilsGives() {
        DateTimeUtils.setCurrentMillisFixed(DateTime(2025, 3, 10, 18, 0).millis)
        val widget = Widget().apply { id = 3; type = WidgetType.T1x1; layoutStyle = 2; progressType = 0; fontSize = 28; width = 200; height = 200 }
        WidgetRepository.save(widget)

        val view = MiniProgressGradientWidgetHolder.getInstance(context).buildRemoteView(widget).apply(context, FrameLayout(context))

        // The progress is a fraction: 0.25 times 100, formatted with no decimals and a literal
        // percent sign, gives "25%".
        val expected = String.format("%.0f%%", TimeProgressUtils.computeProgressByType(listOf(0))[0]!! * 100)
        // Pins the helper's value at this fixed time, so the next check cannot pass by comparing
        // two equal wrong results.
        assertEquals("25%", expected)
        assertEquals(expected, view.findViewById<TextView>(R.id.tv_value)!!.text.toString())
    }
}
