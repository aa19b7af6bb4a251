package comparator

import com.briverex.itime.bean.Moment
import com.briverex.itime.util.ext.getTargetDateTime
import org.joda.time.DateTime

/** Sort mode 1 (the default): upcoming moments first, nearest first, then past ones, latest first. */
class ModeOneComparator : Comparator<Moment> {
    private val now = DateTime.now()

    override fun compare(a: Moment, b: Moment): Int {
        val ta = a.getTargetDateTime()
        val tb = b.getTargetDateTime()
        val pastA = ta.isBefore(now)
        return when {
            pastA != tb.isBefore(now) -> if (pastA) 1 else -1
            pastA -> tb.compareTo(ta)
            else -> ta.compareTo(tb)
        }
    }
}
