package comparator

import com.briverex.itime.bean.Moment
import com.briverex.itime.util.ext.getTargetDateTime
import org.joda.time.DateTime
import kotlin.math.abs

/** Sort mode 2: nearest target first, upcoming or past alike. */
class ModeTwoComparator : Comparator<Moment> {
    private val now = DateTime.now().millis

    override fun compare(a: Moment, b: Moment): Int =
        abs(a.getTargetDateTime().millis - now).compareTo(abs(b.getTargetDateTime().millis - now))
}
