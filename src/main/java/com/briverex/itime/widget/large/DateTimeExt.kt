package com.briverex.itime.widget.large

import org.joda.time.DateTime

/** The target time has gone by. */
val DateTime.isPast: Boolean get() = isBeforeNow
