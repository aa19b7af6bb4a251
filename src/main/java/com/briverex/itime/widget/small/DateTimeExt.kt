package com.briverex.itime.widget.small

import org.joda.time.DateTime

/** A target in the past shows its "since" label with the count. */
fun DateTime.shouldShowLabel(): Boolean = isBeforeNow
