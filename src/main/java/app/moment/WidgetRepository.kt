/*
 * Reads and writes home-screen widget records in the ObjectBox widget box. The widget type is
 * stored as the WidgetType ordinal, so both type queries turn their argument into an ordinal
 * before comparing. The Int overloads widen the id to Long and share the Long lookup.
 */
package app.moment

import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.Widget_
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.db.DBBox

object WidgetRepository {

    fun findAll(): List<Widget> = DBBox.widgetBox.all

    fun getWidgets(): List<Widget> = findAll()

    fun getAllWidgets(): List<Widget> = findAll()

    fun findById(id: Long): Widget? = DBBox.widgetBox.get(id)

    /**
     * Widens the Int id to Long, so the lookup is the same as findById(Long).
     */
    fun findById(id: Int): Widget? = findById(id.toLong())

    fun findWidget(id: Int): Widget? = findById(id)

    fun getWidget(id: Int): Widget? = findById(id)

    fun existsById(id: Int): Boolean = DBBox.widgetBox.contains(id.toLong())

    /** Widgets of a type by its stored code (WidgetType.valueOf(Int)). */
    fun findByTypes(type: Int): List<Widget> =
        DBBox.widgetBox.query().equal(Widget_.type, WidgetType.valueOf(type).ordinal.toLong()).build().find()

    /**
     * Both conditions must hold: the ordinal of type and the exact layoutStyle.
     */
    fun findWidgets(type: WidgetType, layoutStyle: Int): List<Widget> = DBBox.widgetBox.query()
        .equal(Widget_.type, type.ordinal.toLong())
        .equal(Widget_.layoutStyle, layoutStyle.toLong())
        .build().find()

    fun queryByType(type: WidgetType, layoutStyle: Int): List<Widget> = findWidgets(type, layoutStyle)

    /** A new moment can be pushed to the widgets only when there are some. */
    fun isPushToWidgetEnabled(): Boolean = DBBox.widgetBox.count() > 0

    fun save(widget: Widget) {
        DBBox.widgetBox.put(widget)
    }

    fun update(widget: Widget) = save(widget)

    fun updateWidget(widget: Widget) = save(widget)
}
