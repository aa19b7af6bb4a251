/*
 * Checks the store's links from moments to labels, alarms and widgets through their repositories.
 * Each test saves entities and then reads them back by id, name, type or style. The store is
 * closed after each test.
 */
package com.briverex.itime.db

import app.moment.AlarmRepository
import app.moment.LabelRepository
import app.moment.MomentRepository
import app.moment.WidgetRepository
import com.briverex.itime.bean.Alarm
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import org.joda.time.DateTime
import org.joda.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelationRepositoryTest {

    @After
    fun closeStore() = DBBox.close()

    private fun moment(name: String, block: Moment.() -> Unit = {}) =
        Moment().apply { this.name = name; block() }.also { MomentRepository.saveMoment(it) }

    @Test
    fun labelsLinkMomentsBothWays() {
        val label = Label(name = "work").also { LabelRepository.saveLabel(it) }
        val m = moment("m")
        val archived = moment("old") { archivedAt = DateTime.now() }
        m.labels.add(label)
        archived.labels.add(label)
        MomentRepository.saveMoments(listOf(m, archived))

        assertEquals(listOf("work"), LabelRepository.findByMomentId(m.id).map { it.name })
        // enabledMoments leaves out the archived moment, so only "m" is listed.
        assertEquals(listOf("m"), LabelRepository.findByName("work")!!.enabledMoments.map { it.name })

        // Removing the link from the label's side and saving the label also unlinks the label from
        // the moment's side.
        label.moments.removeById(m.id)
        LabelRepository.saveLabel(label)
        assertEquals(emptyList<Label>(), LabelRepository.getLabelsByMomentId(m.id))
    }

    @Test
    fun alarmsAreFoundByTheirMoment() {
        val m = moment("m")
        // The alarm is linked through its to-one moment target, which is set before insert.
        AlarmRepository.insert(Alarm(Duration.standardMinutes(30), "soon").apply { moment.target = m })

        assertEquals("soon", AlarmRepository.findByMomentId(m.id)!!.content)
        assertEquals(Duration.standardMinutes(30), AlarmRepository.findByMomentUuid(m.uuid)!!.duration)
        // A null moment id yields null.
        assertNull(AlarmRepository.getByMomentId(null))
        AlarmRepository.deleteByMomentId(m.id)
        assertNull(AlarmRepository.findByMomentId(m.id))
    }

    @Test
    fun widgetsAreFoundByIdTypeAndStyle() {
        WidgetRepository.save(Widget().apply { id = 7; type = WidgetType.T2x2; layoutStyle = 6 })
        WidgetRepository.save(Widget().apply { id = 8; type = WidgetType.T1x1; layoutStyle = 2 })

        assertEquals(WidgetType.T2x2, WidgetRepository.findById(7)!!.type)
        assertEquals(listOf(7L), WidgetRepository.findWidgets(WidgetType.T2x2, 6).map { it.id })
        // findByTypes takes the type's ordinal rather than the enum.
        assertEquals(listOf(8L), WidgetRepository.findByTypes(WidgetType.T1x1.ordinal).map { it.id })
        // Widget 8 has style 2, so asking for T1x1 with style 6 finds nothing.
        assertEquals(emptyList<Widget>(), WidgetRepository.queryByType(WidgetType.T1x1, 6))
    }

    @Test
    fun aWidgetShowsOnlyItsEnabledMoments() {
        val widget = Widget().apply { id = 9; type = WidgetType.T4x3 }
        // The widget's id is set by hand, so it is attached to its box before its relations are
        // changed.
        DBBox.widgetBox.attach(widget)
        widget.setNewMoments(mutableListOf(moment("on"), moment("off") { deleteAt = DateTime.now() }))
        WidgetRepository.save(widget)

        // The moment with deleteAt set is left out.
        assertEquals(listOf("on"), WidgetRepository.findById(9L)!!.enabledMoments.map { it.name })
    }
}
